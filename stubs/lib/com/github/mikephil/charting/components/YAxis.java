// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting), which no registry here serves:
// a y axis; the left one's minimum sets the bottom of the bars' scale.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
