/*
 * EditText that shows a clear icon at its right end while it holds text, and empties itself when a
 * touch is released over that icon.
 */
package com.elrania.audit.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框
 */
public class ClearET extends EditText {

    private Drawable clearIcon;

    public ClearET(Context context) {
        this(context, null);
    }

    public ClearET(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = getLineHeight();
        // Bounds must be set because setCompoundDrawables uses them as they are; the icon is
        // square and one text line high.
        clearIcon.setBounds(0, 0, size, size);
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, present only while there is text. The hit strip is
        // icon-wide inside the right padding. Example: width 600, padding 20 and icon 48 mean x of
        // 532 or more.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // The text watcher then removes the icon; the event is consumed and the pending long
            // press cancelled.
            setText("");
            cancelLongPress();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
