/*
 * Turns clicks on a UnifiedImageView into tap callbacks carrying where the finger went down as
 * fractions of the view's size, and wraps long presses to report the image view.
 */
package com.elrania.audit.utils.imageviewer;

import android.view.MotionEvent;
import android.view.View;

/**
 * 图片查看：单击与长按
 */
public class ImageViewerAttacher
{
	public interface OnImageTapListener
	{
		void onImageTap(View view, float xPercentage, float yPercentage);
	}

	private final UnifiedImageView _imageView;
	private OnImageTapListener _onImageTapListener;
	private float _downX;
	private float _downY;

	public ImageViewerAttacher(UnifiedImageView imageView)
	{
		_imageView = imageView;
		// Returning false lets the view's own click and long-click handling run after the down
		// point is saved.
		_imageView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					_downX = event.getX();
					_downY = event.getY();
				}
				return false;
			}
		});
		_imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (_onImageTapListener != null)
				{
					// For example x 150 on a 300-pixel-wide view gives 0.5; Math.max with 1 avoids
					// dividing by zero before layout.
					_onImageTapListener.onImageTap(_imageView,
							_downX / Math.max(1, _imageView.getWidth()),
							_downY / Math.max(1, _imageView.getHeight()));
				}
			}
		});
	}

	public void setOnImageTapListener(OnImageTapListener listener)
	{
		_onImageTapListener = listener;
	}

	public void setOnLongClickListener(final View.OnLongClickListener listener)
	{
		// Consumes the long press even when listener is null.
		_imageView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (listener != null)
				{
					listener.onLongClick(_imageView);
				}
				return true;// 长按后不再当作单击
			}
		});
	}

	public void update()
	{
		_imageView.invalidate();
	}
}
