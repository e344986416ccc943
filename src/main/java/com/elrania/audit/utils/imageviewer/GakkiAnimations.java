/*
 * Static helpers that build Android view animations and start them on a given view, often also
 * switching the view's visibility or clickability from animation listeners so that it appears
 * before an entrance and is removed after an exit. The public start methods take fixed durations
 * and ranges from the constants, build the animation through the private make helpers and call
 * startAnimation. Callers that need to chain work pass an OnAnimationFinishedListener, which is
 * run from onAnimationEnd.
 */
package com.elrania.audit.utils.imageviewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class GakkiAnimations
{
	private static final int DEFAULT_FADE_DURATION = 200;
	private static final int DEFAULT_ROTATE_DURATION = 1200;
	/**
	 * Used both as the shake amplitude in pixels and as the number of sine cycles, so changing it
	 * alters both.
	 */
	private static final float DEFAULT_SHAKE_CYCLE = 4f;
	private static final int DEFAULT_SHAKE_DURATION = 500;
	/**
	 * Scale factor for startEnlarge: 1.075 makes the view 7.5% larger.
	 */
	private static final float DEFAULT_ENLARGE_TO = 1.075f;
	private static final int DEFAULT_ENLARGE_DURATION = 5000;
	private static final int DEFAULT_ENLARGE_FADE_DURATION = 1000;
	private static final int DEFAULT_BAR_DURATION = 150;
	private static final int DEFAULT_BREATH_OFFSET = 2000;
	private static final int DEFAULT_BREATH_DURATION = 2000;
	/**
	 * A fraction of each child's animation duration, not milliseconds: 0.150 × 200 ms gives a 30
	 * ms stagger between successive children.
	 */
	private static final float DEFAULT_GROUP_FADE_DELAY = 0.150f;
	private static final int DEFAULT_EXPAND_DURATION = 250;
	
	/**
	 * Fades in from transparent without touching visibility or click state, so the view must
	 * already be visible to be seen.
	 */
	public static void startFade(View view)
	{
		AlphaAnimation animation = makeAlpha(0f, 1f, DEFAULT_FADE_DURATION);
		view.startAnimation(animation);
	}
	
	public static void startFadeIn(final View view)
	{
		startFadeIn(view, null);
	}
	
	public static void startFadeIn(final View view, final OnAnimationFinishedListener listener)
	{
		AlphaAnimation animation = makeAlpha(0f, 1f, DEFAULT_FADE_DURATION);
		// Made visible before the fade starts so that a GONE or INVISIBLE view can be seen as it
		// appears.
		view.setVisibility(View.VISIBLE);
		
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Clicks are blocked for the 200 ms fade and re-enabled in onAnimationEnd, which
				// leaves the view clickable afterwards even if it was not clickable before.
				view.setClickable(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.setClickable(true);
				if (listener != null)
				{
					listener.onFinished();
				}
			}
		});
		
		view.startAnimation(animation);
	}
	
	public static void startFadeOut(final View view)
	{
		startFadeOut(view, null);
	}
	
	public static void startFadeOut(final View view, final OnAnimationFinishedListener listener)
	{
		AlphaAnimation animation = makeAlpha(1f, 0f, DEFAULT_FADE_DURATION);
		// Forced visible so the fade-out is drawn even if the view was hidden; it is set GONE only
		// when the fade ends.
		view.setVisibility(View.VISIBLE);
		
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				view.setClickable(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.setVisibility(View.GONE);
				view.setClickable(true);
				
				if (listener != null)
				{
					listener.onFinished();
				}
			}
		});
		
		view.startAnimation(animation);
	}
	
	/**
	 * Slides the view vertically from startlocation, a fraction of its own height, to 0 when on or
	 * to 1 (one full height down) when off. For example, startlocation 0.5 with on true rises from
	 * half its height below into place.
	 */
	public static void startBottomExpand(final View view, final boolean on, final float startlocation, final OnAnimationFinishedListener listener)
	{
		startBottomExpand(view, startlocation, on ? 0f : 1f, on, listener);
	}
	
	/**
	 * When on, the view slides up from one full height below into its resting position and stays
	 * visible; when off, it slides down by its full height and is set GONE.
	 */
	public static void startBottomExpand(final View view, final boolean on, final OnAnimationFinishedListener listener)
	{
		startBottomExpand(view, on ? 1f : 0f, on ? 0f : 1f, on, listener);
	}
	
	private static void startBottomExpand(final View view, final float from, final float to, final boolean aftervisible, final OnAnimationFinishedListener listener)
	{
		TranslateAnimation animation = makeTranslateByRelative(0f, 0f, from, to, DEFAULT_EXPAND_DURATION);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Shown at the start so that an expanding view that was GONE becomes visible for
				// the slide.
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The final visibility depends only on aftervisible; the listener is called
				// afterwards, so it sees the final state.
				view.setVisibility(aftervisible? View.VISIBLE : View.GONE);
				
				if (listener == null)
				{
					return;
				}
				
				listener.onFinished();
			}
		});
		
		view.startAnimation(animation);
	}
	
	public static void startShake(View view)
	{
		// With CycleInterpolator the offset follows 4·sin(2π·4·t), so the view swings between −4
		// and +4 pixels horizontally four times in 500 ms and ends back at 0.
		TranslateAnimation animation = makeTranslate(0, DEFAULT_SHAKE_CYCLE, 0, 0, DEFAULT_SHAKE_DURATION);
		animation.setInterpolator(new CycleInterpolator(DEFAULT_SHAKE_CYCLE));
		view.startAnimation(animation);
	}
	
	public static void startRotate(View view, boolean clockwise)
	{
		// Counter-clockwise runs from 360 to 0 rather than using a negative angle; either way one
		// turn takes 1200 ms.
		float from = clockwise ? 0f : 360f;
		float to = clockwise ? 360f : 0f;
		// An INFINITE repeat keeps the rotation running until the view's animation is cleared or
		// replaced. The linear interpolator from makeRotate keeps the speed even across each
		// repeat.
		view.startAnimation(makeRotate(from, to, DEFAULT_ROTATE_DURATION, Animation.INFINITE));
	}
	
	public static void startRotate(View view)
	{
		startRotate(view, true);
	}
	
	public static void startScale(View view, float from, float to, int duration)
	{
		// No fill-after, so the view snaps back to its normal size when the scale finishes.
		view.startAnimation(makeScale(from, to, duration, false));
	}
	
	public static void startEnlarge(View view, boolean animationAlpha)
	{
		// Sharing the set's interpolator applies one timing curve to both children. The scale
		// lasts 5000 ms, while the optional fade from 25% opacity finishes within the first 1000
		// ms.
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = makeScale(1f, DEFAULT_ENLARGE_TO, DEFAULT_ENLARGE_DURATION, true);
		animationSet.addAnimation(scaleAnimation);
		
		if (animationAlpha)
		{
			AlphaAnimation alphaAnimation = makeAlpha(0.25f, 1f, DEFAULT_ENLARGE_FADE_DURATION);
			animationSet.addAnimation(alphaAnimation);
		}
		
		view.startAnimation(animationSet);
	}
	
	public static void startOpenBar(final View view)
	{
		// X scales from 0 to full width around a pivot at the right edge (pivotX 1) and the
		// vertical center, so the bar grows leftward from its right side in 150 ms.
		ScaleAnimation animation = makeScale(0f, 1f, 1f, 1f, 1f, 0.5f, DEFAULT_BAR_DURATION);
		
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				
			}
		});
		
		view.startAnimation(animation);
	}
	
	public static void startCloseBar(final View view)
	{
		// Mirror of startOpenBar: the width shrinks toward the right edge, then the view is set
		// GONE so it does not spring back to full size.
		ScaleAnimation animation = makeScale(1f, 0f, 1f, 1f, 1f, 0.5f, DEFAULT_BAR_DURATION);
		
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.setVisibility(View.GONE);
			}
		});
		
		view.startAnimation(animation);
	}
	
	public static void startBreath(final View view)
	{
		// in and out restart each other from their end listeners, so the breathing loop runs until
		// the view's animation is cleared or replaced.
		final AlphaAnimation in = new AlphaAnimation(0f, 1f);
		final AlphaAnimation out = new AlphaAnimation(1f, 0f);
		// in waits 2000 ms (its start offset) before fading in over 2000 ms, then out fades away
		// over 2000 ms, which makes one cycle 6000 ms long.
		in.setDuration(DEFAULT_BREATH_OFFSET);
		in.setStartOffset(DEFAULT_BREATH_OFFSET);
		out.setDuration(DEFAULT_BREATH_DURATION);
		
		in.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// The view is made visible again here for each new fade-in.
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.startAnimation(out);
			}
		});
		
		out.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.startAnimation(in);
				view.setVisibility(View.GONE);
			}
		});
		
		view.startAnimation(in);
	}
	
	public static void startGroupFadeIn(ViewGroup viewGroup)
	{
		// Each child gets this 200 ms fade, started in index order (ORDER_NORMAL) and staggered by
		// the delay fraction.
		LayoutAnimationController controller = new LayoutAnimationController(makeAlpha(0f, 1f, DEFAULT_FADE_DURATION));
		controller.setDelay(DEFAULT_GROUP_FADE_DELAY);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		// Replaces any layout animation already set on the group, which keeps this controller
		// afterwards.
		viewGroup.setLayoutAnimation(controller);
		viewGroup.startLayoutAnimation();
	}

	/**
	 * Pivots are fractions of the view's own size; for example, pivotX 1 is the right edge and 0.5
	 * is the center.
	 */
	private static ScaleAnimation makeScale(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY, int duration)
	{
		ScaleAnimation scale = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
		scale.setDuration(duration);
		return scale;
	}
	
	/**
	 * Scales both axes equally about the view's center; fillafter keeps the final size once the
	 * animation ends.
	 */
	private static ScaleAnimation makeScale(float from, float to, int duration, boolean fillafter)
	{
		ScaleAnimation scale = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(duration);
		scale.setFillAfter(fillafter);
		return scale;
	}
	
	private static AlphaAnimation makeAlpha(float from, float to, int duration)
	{
		AlphaAnimation alpha = new AlphaAnimation(from, to);
		alpha.setDuration(duration);
		return alpha;
	}
	
	/**
	 * Rotates about the view's center at constant speed; repeatcount is passed straight through,
	 * so Animation.INFINITE loops forever.
	 */
	private static RotateAnimation makeRotate(float from, float to, int duration, int repeatcount)
	{
		RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setRepeatCount(repeatcount);
		rotate.setInterpolator(new LinearInterpolator());
		return rotate;
	}
	
	/**
	 * Offsets are absolute pixels, unlike in makeTranslateByRelative.
	 */
	private static TranslateAnimation makeTranslate(float fromX, float toX, float fromY, float toY, int duration)
	{
		TranslateAnimation translate = new TranslateAnimation(fromX, toX, fromY, toY);
		translate.setDuration(duration);
		return translate;
	}
	
	/**
	 * Offsets are fractions of the view's own width and height, so 1 on Y moves it down by its
	 * full height whatever its size.
	 */
	private static TranslateAnimation makeTranslateByRelative(float fromX, float toX, float fromY, float toY, int duration)
	{
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		translate.setDuration(duration);
		return translate;
	}
	
	/**
	 * Callback run from onAnimationEnd in the fade and bottom-expand helpers, after visibility has
	 * been updated.
	 */
	public static interface OnAnimationFinishedListener
	{
		public void onFinished();
	}
}
