/*
 * Clears Glide's disk cache on a new thread, because Glide rejects that call on the main thread;
 * the method returns before clearing finishes.
 */
package com.elrania.audit.utils.imageviewer;

import com.bumptech.glide.Glide;
import com.elrania.audit.application.Ap;

public class GlideCacheUtils
{
	/**
	 * 清除Glide磁盘缓存（须在子线程执行）
	 */
	public static void clearImageDiskCache()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Glide.get(Ap.getContext()).clearDiskCache();
			}
		}).start();
	}
}
