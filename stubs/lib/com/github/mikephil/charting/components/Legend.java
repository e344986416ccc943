// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting), which no registry here serves:
// the legend's settings; kept, not drawn (the callers switch it off).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    private float mFormSize = 8f;
    private boolean mDrawInside;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }
}
