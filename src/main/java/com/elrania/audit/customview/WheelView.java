/*
 * Vertical picker over a list of strings. A single offset measures how far the centre row has
 * scrolled from item 0. Drawing places each item relative to it, dragging changes it within
 * bounds, and release snaps it to the nearest whole item, which getCenterItem reports.
 */
package com.elrania.audit.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器，显示三行，中间一行为选中项
 */
public class WheelView extends View {

    private static final int VISIBLE_ROWS = 3;

    private List<String> data = new ArrayList<String>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemHeight;
    private float textSize;
    /**
     * Item i is centred when offset equals i * itemHeight.
     */
    private float offset;// 中间行相对第0项滚过的距离
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addData(String text) {
        data.add(text);
        invalidate();
    }

    public void setCenterItem(int index) {
        if (data.isEmpty()) {
            return;
        }
        // Out-of-range indexes are clamped; for example, 9 with 5 items selects item 4.
        index = Math.max(0, Math.min(index, data.size() - 1));
        offset = index * itemHeight;
        invalidate();
    }

    /**
     * null when there is no data; otherwise one of the added strings.
     */
    public Object getCenterItem() {
        if (data.isEmpty()) {
            return null;
        }
        return data.get(getCenterIndex());
    }

    private int getCenterIndex() {
        // Rounds to the nearest item; for example, itemHeight 80 and offset 130 give 1.625, so
        // item 2.
        int index = Math.round(offset / itemHeight);
        return Math.max(0, Math.min(index, data.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Three rows tall unless the parent fixes or caps the height.
        int height = resolveSize(itemHeight * VISIBLE_ROWS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;

        paint.setColor(0xffdddddd);
        // Two divider lines one item height apart frame the selected row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

        int center = getCenterIndex();
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + i * itemHeight - offset;
            // Items more than one row outside the view are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            boolean isCenter = i == center;
            paint.setColor(isCenter ? 0xff333333 : 0xffaaaaaa);
            paint.setTextSize(isCenter ? textSize * 1.2f : textSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(data.get(i), x, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up raises offset and brings later items to the centre; for example,
                // moving from 300 to 260 adds 40.
                offset -= event.getY() - lastY;
                // Clamped between the first and last item positions, so the list cannot be dragged
                // past either end.
                offset = Math.max(0, Math.min(offset, (data.size() - 1) * itemHeight));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setCenterItem(getCenterIndex());
                break;
        }
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }
}
