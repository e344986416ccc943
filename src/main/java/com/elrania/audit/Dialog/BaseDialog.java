/*
 * Dialog without a title bar whose content is one inflated layout, with width sizing against the
 * screen and a dismiss that can be called from any thread.
 */
package com.elrania.audit.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BaseDialog extends Dialog {

    private Activity activity;
    private View view;

    public BaseDialog(Activity activity, int layoutResId) {
        super(activity);
        this.activity = activity;
        // Has to precede setContentView, because window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(activity).inflate(layoutResId, null);
        setContentView(view);
    }

    public View getView() {
        return view;
    }

    /**
     * 设置宽度为屏幕宽度的ratio倍
     */
    public void setWidthRatio(float ratio) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Example: a screen 1080 px wide with ratio 0.8 gives a width of 864 px, and the height
        // wraps the content.
        getWindow().setLayout((int) (screenWidth * ratio), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        // Off the main thread the dismiss is posted to the main looper, so the dialog is still
        // showing when this call returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BaseDialog.super.dismiss();
                }
            });
            return;
        }
        super.dismiss();
    }
}
