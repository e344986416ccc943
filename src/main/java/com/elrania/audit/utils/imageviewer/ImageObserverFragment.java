/*
 * A pager page that displays one image from the URL stored in its arguments and handles taps and
 * long clicks on it. onCreate reads the URL, onCreateView inflates the layout and wraps the image
 * view in an ImageViewerAttacher, and onActivityCreated starts loading. The loaded callback hides
 * the spinner, sets _isLoaded and refreshes the attacher.
 */
package com.elrania.audit.utils.imageviewer;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrania.audit.R;

public class ImageObserverFragment extends Fragment
{
	private static final String ARGS_URL = "ARGS_URL";
	
	private String _imageUrl;
	
	private ImageViewerAttacher _attacher;
	private UnifiedImageView _imageView;
	
	/**
	 * Set once loading ends, whether or not it succeeded; until then long clicks are not
	 * forwarded.
	 */
	private boolean _isLoaded = false;
	private View.OnLongClickListener _onLongClickListener;
	

	public static ImageObserverFragment newInstance(String url)
	{
		ImageObserverFragment fragment = new ImageObserverFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_URL, url);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_imageUrl = getArguments() != null ? getArguments().getString(ARGS_URL) : null;
	}
	
	private View _viewProgress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View viewBody = inflater.inflate(R.layout.image_observer_fragment, container, false);
		_imageView = (UnifiedImageView) viewBody.findViewById(R.id.imageImageObserverFragment);
		
		_attacher = new ImageViewerAttacher(_imageView);
		_attacher.setOnImageTapListener(new ImageViewerAttacher.OnImageTapListener()
		{
			@Override
			public void onImageTap(View view, float xPercentage, float yPercentage)
			{
				// A tap anywhere on the image closes the hosting activity.
				getActivity().finish();
			}
		});
		
		_attacher.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				if (_isLoaded && _onLongClickListener != null)
				{
					_onLongClickListener.onLongClick(view);
				}
				
				// Returning false leaves the long click unconsumed, even when it was forwarded.
				return false;
			}
		});
		
		_viewProgress = viewBody.findViewById(R.id.viewImageObserverFragmentProgress);
		return viewBody;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The listener is attached before the load starts so that a completion is not missed.
		_imageView.setOnLoadedListener(new UnifiedImageView.OnLoadedListener()
		{
			@Override
			public void onLoaded(UnifiedImageView uiv, boolean succeeded)
			{
				_isLoaded = true;
				// The spinner's rotation repeats forever, so it must be cleared and not just
				// hidden.
				_viewProgress.clearAnimation();
				_viewProgress.setVisibility(View.GONE);
				
				if (succeeded)
				{
					// The attacher is refreshed only after a successful load.
					_attacher.update();
				}
			}
		});

		// Any URL starting with http, including https, is fetched over the network with a spinner;
		// anything else is parsed as a local URI and set directly without one. The URL argument
		// must be non-null here.
		if (_imageUrl.startsWith("http"))
		{
			_viewProgress.setVisibility(View.VISIBLE);
			GakkiAnimations.startRotate(_viewProgress);
			_imageView.setImageUrl(_imageUrl,2,1);
		}
		else
		{
			_imageView.setImageURI(Uri.parse(_imageUrl));
		}
		Log.e("net", "ImageObserverFragment:"+ _imageUrl);
	}
	
	/**
	 * Read at click time, so it can be set before or after the view exists.
	 */
	public void setOnLongClickListener(View.OnLongClickListener listener)
	{
		_onLongClickListener = listener;
	}
}
