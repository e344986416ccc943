// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting), which no registry here serves:
// the area of the chart view the bars are drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    /**
     * Always an empty rectangle here; MPAndroidChart sets it to the chart's drawing area.
     */
    public RectF getContentRect() {
        return mContentRect;
    }
}
