/*
 * A ViewPager subclass that only passes both standard constructors up and adds no behaviour.
 */
package com.elrania.audit.utils.imageviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ImageViewPager extends ViewPager
{
	public ImageViewPager(Context context)
	{
		super(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
