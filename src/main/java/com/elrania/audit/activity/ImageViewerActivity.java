/*
 * Shows a swipeable, full-screen gallery of image URLs passed in an Intent, starting at a chosen
 * index. The Intent extras are read before the view is built. A saved pager position replaces the
 * starting index when the activity is recreated. A long press on an image opens a bottom popup
 * whose save button writes the pressed image to storage.
 */
package com.elrania.audit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.elrania.audit.R;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.utils.imageviewer.ImageViewPager;
import com.elrania.audit.utils.imageviewer.ImageViewerAdapter;
import com.elrania.audit.utils.imageviewer.UnifiedImageView;
import com.elrania.audit.utils.imageviewer.ViewPagerArchon;

import java.util.ArrayList;

public class ImageViewerActivity extends FragmentActivity {

	/**
	 * Intent key for the starting page index; a missing value falls back to 0.
	 */
	public static final String EXTRA_IMAGE_INDEX = "EXTRA_IMAGE_INDEX";

	/**
	 * Intent key for the URL list, read back as a serializable ArrayList.
	 */
	public static final String EXTRA_IMAGE_URLS = "EXTRA_IMAGE_URLS";

	private static final String STATE_POSITION = "STATE_POSITION";

	private ImageViewPager _imagePager;

	private ViewPagerArchon _pagerArchon;

	private ImageViewerAdapter _imageAdapter;

	private int _position;

	private ArrayList<String> _urls;
	
	/**
	 * Image view that was last long-pressed; the popup's save button acts on it.
	 */
	private UnifiedImageView _imageView;

	/**
	 * Starts this activity with the list and the index to show first; for example, position 2
	 * opens on the third URL.
	 */
	public static void createInstance(Activity activity, ArrayList<String> urls, int position) {
		activity.startActivity(new Intent(activity, ImageViewerActivity.class).putExtra(
				EXTRA_IMAGE_URLS, urls).putExtra(EXTRA_IMAGE_INDEX, position));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the Intent before initState runs, so a saved position can overwrite the Intent
		// index.
		verifyExtras();
		super.onCreate(savedInstanceState);
		initState(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the page on screen, so recreation returns to it rather than to the Intent index.
		outState.putInt(STATE_POSITION, _imagePager.getCurrentItem());
	}

	private void initView() {
		_pagerArchon = new ViewPagerArchon(this);
		_imagePager = (ImageViewPager) findViewById(R.id.pagerImageViewer);
		_pagerArchon.setPager(_imagePager);
		_pagerArchon.setPoints((LinearLayout) findViewById(R.id.layoutImageViewerPoint),
				R.layout.image_viewer_point);
		// Hides the page-indicator dots when there is only one image.
		_pagerArchon.setNoPointWhenSinglePager(true);

		_imageAdapter = new ImageViewerAdapter(getSupportFragmentManager(), _urls);
		_imageAdapter.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				_imageView = (UnifiedImageView)v;
				showPopwindow();
				return true;
			}
		});
		_pagerArchon.setAdapter(_imageAdapter);
		// Runs after setAdapter so the pages exist when the pager moves to the index.
		_pagerArchon.setCurrentItem(_position);
		
	
	}

	private void initState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			_position = savedInstanceState.getInt(STATE_POSITION);
		}
	}
	private void showPopwindow() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popwindowlayout, null);
		// A popup that fills the whole window; it is focusable so it takes input while shown.
		final PopupWindow window = new PopupWindow(view,  LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		window.setFocusable(true);
		// Black with alpha 0xb0 gives a translucent dimmed backdrop behind the buttons.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.showAtLocation(findViewById(R.id.pagerImageViewer), Gravity.BOTTOM,
				0, 0);
		Button capture_btn = (Button) view.findViewById(R.id.capture_btn);
		capture_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_imageView!=null)
				{
					String path = _imageView.saveToStroage();
					// A success toast appears only for a non-empty path; the popup is dismissed
					// whether or not saving worked.
					if(!"".equals(path)&&path!=null)
					{
						AppToast.show("保存成功");
					}
				}
				window.dismiss();
			}
		});
		Button album_btn = (Button) view.findViewById(R.id.album_btn);
		album_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});
	}
	private void verifyExtras() {
		_position = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		_urls = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
	}
}
