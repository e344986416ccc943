/*
 * ImageView that loads a bitmap from a URL through Glide, shows it, keeps it for saving and
 * reports success or failure to one optional listener. saveToStroage writes the kept bitmap as a
 * JPEG into the public Pictures folder.
 */
package com.elrania.audit.utils.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;

public class UnifiedImageView extends ImageView
{
	public interface OnLoadedListener
	{
		void onLoaded(UnifiedImageView view, boolean succeeded);
	}

	/**
	 * Holds at most one listener: setting a new one replaces the old one, and null removes it.
	 */
	private OnLoadedListener _onLoadedListener;
	/**
	 * Set only when a load succeeds; until then it stays null, which saveToStroage treats as
	 * nothing to save.
	 */
	private Bitmap _bitmap;

	public UnifiedImageView(Context context)
	{
		super(context);
	}

	public UnifiedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnLoadedListener(OnLoadedListener listener)
	{
		_onLoadedListener = listener;
	}

	// mode and flag are not used: the image is loaded at its own size
	public void setImageUrl(String url, int mode, int flag)
	{
		// Each call starts a new load. The callbacks run later, so the image is not yet set when
		// this method returns.
		Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>()
		{
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
			{
				_bitmap = resource;
				setImageBitmap(resource);
				notifyLoaded(true);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable)
			{
				notifyLoaded(false);
			}
		});
	}

	private void notifyLoaded(boolean succeeded)
	{
		if (_onLoadedListener != null)
		{
			_onLoadedListener.onLoaded(this, succeeded);
		}
	}

	/**
	 * 保存图片到相册目录，返回文件路径，失败返回""
	 */
	public String saveToStroage()
	{
		if (_bitmap == null)
		{
			return "";
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, FormatUtils.getNameByData() + ".jpg");
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			// A false result from compress and any exception both end in an empty string. The
			// finally block closes the stream on every path.
			if (!_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
			{
				return "";
			}
			return file.getAbsolutePath();
		}
		catch (Exception e)
		{
			return "";
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}
}
