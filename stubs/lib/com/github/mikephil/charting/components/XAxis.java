// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting), which no registry here serves:
// the x axis; its formatter gives the label drawn under each bar.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Labels are drawn below the bars. */
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }
}
