/*
 * Pager adapter that turns a list of image URLs into one ImageObserverFragment page per URL and
 * gives every page the same long-click listener. The FragmentStatePagerAdapter base saves and
 * restores each page's state as it leaves and re-enters.
 */
package com.elrania.audit.utils.imageviewer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ImageViewerAdapter extends FragmentStatePagerAdapter
{
	/**
	 * Holds the caller's list itself, not a copy; after the list changes, the pager must be told
	 * through notifyDataSetChanged.
	 */
	public ArrayList<String> _urls;
	private View.OnLongClickListener _onLongClickListener;

	public ImageViewerAdapter(FragmentManager fm, ArrayList<String> urls)
	{
		super(fm);
		_urls = urls;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		ImageObserverFragment fragment = ImageObserverFragment.newInstance(_urls.get(position));
		Log.e("net", "ImageViewerAdapter:" + _urls.get(position));
		return fragment;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// 新建的页面和从保存状态恢复的页面都经过这里，在这里设置长按监听
		ImageObserverFragment fragment = (ImageObserverFragment) super.instantiateItem(container, position);
		fragment.setOnLongClickListener(_onLongClickListener);
		return fragment;
	}
	
	/**
	 * Only pages instantiated after this call receive the new listener; pages already created keep
	 * the one they were given.
	 */
	public void setOnLongClickListener(View.OnLongClickListener listener)
	{
		_onLongClickListener = listener;
	}
	
	@Override
	public int getCount()
	{
		// A null list yields zero pages instead of throwing.
		return _urls == null ? 0 : _urls.size();
	}
}
