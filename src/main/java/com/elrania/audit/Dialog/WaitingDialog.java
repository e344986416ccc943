/*
 * Shows a waiting dialog from the waiting layout at 75% width, whose progress image spins without
 * end from the moment it is built. The static helpers build a linear rotation about a view's own
 * centre and start it on any view.
 */
package com.elrania.audit.Dialog;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.elrania.audit.R;

public class WaitingDialog extends BaseDialog{

    private static final int DEFAULT_ROTATE_DURATION = 1200;

    private ImageView imageProgress;
    public WaitingDialog(Activity activity) {
        super(activity, R.layout.dialog_waiting);
        setWidthRatio(0.75f);


        imageProgress = (ImageView) getView().findViewById(R.id.imageDialogWaiting);
        // The spin starts in the constructor, before the dialog is shown.
        startRotate(imageProgress);
        super.setCancelable(true);

    }

    /**
     * 开始旋转动画
     */
    public static void startRotate(View view) {
        startRotate(view, true);
    }

    /**
     * 开始旋转动画
     * @param view          目标View
     * @param clockwise     是否顺时针旋转
     */
    public static void startRotate(View view, boolean clockwise) {
        float from, to;
        // Clockwise runs 0 to 360 and the other way runs 360 to 0, so both make one full turn per
        // cycle.
        if (clockwise) {
            from = 0;
            to = 360;
        } else {
            from = 360;
            to = 0;
        }
        // Each turn lasts 1200 ms and repeats until the animation is cleared.
        view.startAnimation(makeRotate(from, to, DEFAULT_ROTATE_DURATION, Animation.INFINITE));
    }

    /**
     * 构建旋转动画
     * @param from          起始角度
     * @param to            结束角度
     * @param duration      持续时常（单位毫秒）
     * @param repeatCount   重复次数
     * @return              动画
     */
    private static RotateAnimation makeRotate(float from, float to, int duration, int repeatCount) {
        // The 0.5 self-relative pivots put the rotation centre in the middle of the view.
        RotateAnimation r = new RotateAnimation(
                from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(duration);
        r.setRepeatCount(repeatCount);
        // Constant speed lets each 360-degree cycle join the next without a visible pause.
        r.setInterpolator(new LinearInterpolator());
        return r;
    }
}
