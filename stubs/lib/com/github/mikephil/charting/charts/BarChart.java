// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting), which no registry here serves:
// a View that keeps the data and settings it is given, draws one bar per entry with the value formatter's
// label above it and the x axis formatter's label below it, and reports a tap on a bar to the listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {

    private BarData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private OnChartValueSelectedListener mSelectionListener;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private boolean mScaleEnabled = true;
    private float mPhaseY = 1f;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // value range shown, set by prepare()
    private float mXMin, mXMax, mYMin, mYMax;

    public BarChart(Context context) {
        super(context);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    /** Extra space around the bars, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = dp(left);
        mExtraTop = dp(top);
        mExtraRight = dp(right);
        mExtraBottom = dp(bottom);
        invalidate();
    }

    /** Kept only: this chart has no zoom. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** Grows the bars from the bottom over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Only bars, value labels and one x label per entry are drawn; the legend, description, y axes
     * and grid lines held by this stub are never rendered, unlike MPAndroidChart, which draws
     * them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepare()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        float halfWidth = mData.getBarWidth() / 2f;
        IAxisValueFormatter xFormatter = mXAxis.getValueFormatter();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            IValueFormatter valueFormatter = set.getValueFormatter();
            mBarPaint.setColor(set.getColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float base = yToPixel(Math.max(mYMin, 0f));
                float top = base + (yToPixel(e.getY()) - base) * mPhaseY;
                float centerX = xToPixel(e.getX());
                canvas.drawRect(xToPixel(e.getX() - halfWidth), Math.min(top, base),
                        xToPixel(e.getX() + halfWidth), Math.max(top, base), mBarPaint);
                if (valueFormatter != null) {
                    mTextPaint.setTextSize(dp(set.getValueTextSize()));
                    canvas.drawText(valueFormatter.getFormattedValue(e.getY(), e, i, mViewPortHandler),
                            centerX, Math.min(top, base) - dp(4f), mTextPaint);
                }
                if (mXAxis.isEnabled() && xFormatter != null) {
                    mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
                    canvas.drawText(xFormatter.getFormattedValue(e.getX(), mXAxis),
                            centerX, content.bottom + dp(mXAxis.getYOffset()) + dp(mXAxis.getTextSize()), mTextPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSelectionListener == null || !prepare()) {
            return super.onTouchEvent(event);
        }
        // Any tap picks the bar with the nearest centre and draws no highlight, unlike
        // MPAndroidChart, which draws the highlight and reports onNothingSelected when the same
        // bar is tapped again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectBarAt(event.getX());
        }
        return true;
    }

    /** Reports the bar whose centre is nearest to the tapped x. */
    private void selectBarAt(float touchX) {
        BarEntry nearest = null;
        int nearestSet = -1;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float distance = Math.abs(xToPixel(e.getX()) - touchX);
                if (distance < nearestDistance) {
                    nearest = e;
                    nearestSet = i;
                    nearestDistance = distance;
                }
            }
        }
        if (nearest == null) {
            mSelectionListener.onNothingSelected();
        } else {
            mSelectionListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
        }
    }

    /** Works out the content area and the value range; false when there is nothing to draw. */
    private boolean prepare() {
        if (mData == null) {
            return false;
        }
        boolean any = false;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        float valueTextSize = 0f;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            valueTextSize = Math.max(valueTextSize, set.getValueTextSize());
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
                any = true;
            }
        }
        if (!any) {
            return false;
        }
        mXMin = xMin - 0.5f;
        mXMax = xMax + 0.5f;
        // Without a custom minimum the range runs from zero or the lowest value up to the highest,
        // with none of the extra top space MPAndroidChart adds by default.
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : Math.min(0f, yMin);
        mYMax = Math.max(yMax, 0f);
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }
        float bottomSpace = mXAxis.isEnabled() ? dp(mXAxis.getYOffset()) + dp(mXAxis.getTextSize()) * 1.5f : 0f;
        mViewPortHandler.getContentRect().set(
                getPaddingLeft() + mExtraLeft,
                getPaddingTop() + mExtraTop + dp(valueTextSize) * 1.5f,
                getWidth() - getPaddingRight() - mExtraRight,
                getHeight() - getPaddingBottom() - mExtraBottom - bottomSpace);
        return true;
    }

    private float xToPixel(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - mXMin) / (mXMax - mXMin) * content.width();
    }

    private float yToPixel(float y) {
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (y - mYMin) / (mYMax - mYMin) * content.height();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
