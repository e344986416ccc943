/*
 * Shows one fixed drawable under a caller-supplied title. The Intent extra "which" picks the
 * drawable. A helper sizes an ImageView to the screen width while keeping a bitmap's aspect ratio.
 */
package com.elrania.audit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.elrania.audit.R;

public class ImgActivity extends BaseActivity {

	ImageButton im_titlebar_left;
	TextView title_tv;
	ImageView iv;

	private String title = "";
	private String which = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the extras before the layout is set, so title and which are ready when the views
		// are filled.
		getIntentParams();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgactivity);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(title);
		iv = (ImageView) findViewById(R.id.iv);
		// Values "1" to "4" each map to one drawable; any other value, or none, leaves the image
		// empty.
		if ("1".equals(which)) {
			iv.setImageResource(R.drawable.dishonest_example);
		} else if ("2".equals(which)) {
			iv.setImageResource(R.drawable.dishonestenter_example);
		} else if ("3".equals(which)) {
			iv.setImageResource(R.drawable.useragree);
		} else if ("4".equals(which)) {
			iv.setImageResource(R.drawable.licenseagree);
		}

	}

	/**
	 * Sets the width to the screen width and scales the height by the bitmap's height-to-width
	 * ratio. For example, a 400x300 bitmap on a 1080-pixel-wide screen gives a ratio of 0.75 and a
	 * height of 810.
	 */
	public void setImageViewWideHigh(ImageView imageView, Bitmap bitmap) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		float bitWidth = bitmap.getWidth();
		float bithight = bitmap.getHeight();
		float bitScalew = bithight / bitWidth;
		WindowManager wm = this.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int imgWidth = outMetrics.widthPixels;
		params.width = imgWidth;
		params.height = (int) (imgWidth * bitScalew);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(params);
		imageView.setImageBitmap(bitmap);
	}

	private void getIntentParams() {
		which = getIntent().getStringExtra("which");
		title = getIntent().getStringExtra("title");
	}
}
