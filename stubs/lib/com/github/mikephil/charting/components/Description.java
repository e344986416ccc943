// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting), which no registry here serves:
// the chart's description label; kept, not drawn (the callers switch it off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
