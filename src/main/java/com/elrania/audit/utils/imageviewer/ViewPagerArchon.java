/*
 * Keeps a row of indicator dots in step with an ImageViewPager. setPager must come first, since
 * setAdapter and setCurrentItem use the pager, and setPoints must precede setAdapter for dots to
 * be built; each page change then re-marks the current dot.
 */
package com.elrania.audit.utils.imageviewer;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 关联ViewPager、适配器与页码圆点
 */
public class ViewPagerArchon
{
	private final Activity _activity;
	private ImageViewPager _pager;
	private LinearLayout _layoutPoints;
	private int _pointLayoutRes;
	private boolean _noPointWhenSinglePager;

	public ViewPagerArchon(Activity activity)
	{
		_activity = activity;
	}

	public void setPager(ImageViewPager pager)
	{
		_pager = pager;
		_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				markPoint(position);
			}
		});
	}

	public void setPoints(LinearLayout layoutPoints, int pointLayoutRes)
	{
		_layoutPoints = layoutPoints;
		_pointLayoutRes = pointLayoutRes;
	}

	public void setNoPointWhenSinglePager(boolean noPoint)
	{
		_noPointWhenSinglePager = noPoint;
	}

	public void setAdapter(ImageViewerAdapter adapter)
	{
		_pager.setAdapter(adapter);
		if (_layoutPoints == null)
		{
			return;
		}
		_layoutPoints.removeAllViews();
		int count = adapter.getCount();
		// One page with the flag set hides the row; otherwise it is shown, and a count of zero
		// leaves it empty.
		if (count == 1 && _noPointWhenSinglePager)
		{
			_layoutPoints.setVisibility(View.GONE);
			return;
		}
		_layoutPoints.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(_activity);
		for (int i = 0; i < count; i++)
		{
			_layoutPoints.addView(inflater.inflate(_pointLayoutRes, _layoutPoints, false));
		}
		markPoint(_pager.getCurrentItem());
	}

	public void setCurrentItem(int position)
	{
		// ViewPager may clamp the position, so the dot is marked from getCurrentItem rather than
		// from position.
		_pager.setCurrentItem(position, false);
		markPoint(_pager.getCurrentItem());
	}

	private void markPoint(int position)
	{
		if (_layoutPoints == null)
		{
			return;
		}
		for (int i = 0; i < _layoutPoints.getChildCount(); i++)
		{
			View point = _layoutPoints.getChildAt(i);
			point.setSelected(i == position);
			// A position with no matching dot leaves every dot dimmed.
			point.setAlpha(i == position ? 1f : 0.4f);
		}
	}
}
