package com.elrania.audit.utils.imageviewer;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存
 */
public class UnifiedImageCache extends LruCache<String, Bitmap>
{
	// the disk cache is Glide's; its size is not used here
	public UnifiedImageCache(int memorySize, long diskCacheSize)
	{
		super(memorySize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value)
	{
		return value.getByteCount();
	}

	public void clear()
	{
		evictAll();
	}
}
