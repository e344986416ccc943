// Stand-in for MPAndroidChart's IBarDataSet (com.github.mikephil.charting), which no registry here serves:
// what the chart reads from a set of bars to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor();

    /** In dp. */
    float getValueTextSize();

    IValueFormatter getValueFormatter();
}
