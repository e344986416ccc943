// Stand-in for RxTool's RxDialogSureCancel (com.vondear.rxui), which no registry here serves:
// a small dialog with a title, a content text and two buttons (sure, cancel), built in code.
package com.vondear.rxui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RxDialogSureCancel extends Dialog {

    private final TextView mTitleView;
    private final TextView mContentView;
    private final TextView mSureView;
    private final TextView mCancelView;

    public RxDialogSureCancel(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        mTitleView = new TextView(context);
        mTitleView.setText("提示");
        mTitleView.setTextSize(18);
        mTitleView.setGravity(Gravity.CENTER);
        root.addView(mTitleView);

        mContentView = new TextView(context);
        mContentView.setGravity(Gravity.CENTER);
        mContentView.setPadding(0, pad, 0, pad);
        root.addView(mContentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mSureView = button(context, "确定");
        mCancelView = button(context, "取消");
        buttons.addView(mSureView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mCancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(Color.parseColor("#3F51B5"));
        view.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void setSure(String text) {
        mSureView.setText(text);
    }

    public void setCancel(String text) {
        mCancelView.setText(text);
    }

    /**
     * There is no setTitle(String) in this stub, so a title passed to Dialog.setTitle goes to the
     * window title, which FEATURE_NO_TITLE hides, and mTitleView keeps showing 提示. RxTool's dialog
     * sets its title view instead. Here, change the title through this view.
     */
    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getContentView() {
        return mContentView;
    }

    public TextView getSureView() {
        return mSureView;
    }

    public TextView getCancelView() {
        return mCancelView;
    }
}
