// Stand-in for MPAndroidChart's IAxisValueFormatter (com.github.mikephil.charting), which no registry here serves:
// gives an axis label for a value.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
