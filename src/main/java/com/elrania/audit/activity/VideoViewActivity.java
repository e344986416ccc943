/*
 * Plays a video from the intent's url extra in a VideoView built in code and placed to fill
 * video_view_container. A waiting dialog is shown at start and dismissed once playback is prepared
 * or fails. The back button finishes the activity, and onDestroy dismisses the dialog, clears the
 * container and suspends the player.
 */
package com.elrania.audit.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;

public class VideoViewActivity extends BaseActivity{
	private String url="";
	VideoView mVideoView;
	RelativeLayout mVideoViewContainer;
	private WaitingDialog waitingDialog;
	ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the extra is missing, url becomes null and is passed unchanged to setVideoPath.
		getIntentParams();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoviewactivity);
		waitingDialog = new WaitingDialog(VideoViewActivity.this);
		waitingDialog.show();
		mVideoViewContainer = (RelativeLayout) findViewById(R.id.video_view_container);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { 
				finish();
			}
		});
	    // 先清空容器
	    if (mVideoViewContainer != null) {
	      mVideoViewContainer.removeAllViews();
	    }
	    // init player
	    mVideoView = new VideoView(getApplicationContext());
	    try {
	      // 创建一个宽高都填满父容器的布局
	      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	      // Left and right alignment stretch the view across the container, and CENTER_IN_PARENT
	      // centres it.
	      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	      //设置视频显示位置为中间位置
	      mVideoView.setLayoutParams(layoutParams);
	      mVideoViewContainer.addView(mVideoView);
			// Listeners are attached before initNetVideo sets the path, so this video's prepared
			// and error callbacks reach them.
			mVideoView.setOnPreparedListener(onPreparedListener);
			mVideoView.setOnErrorListener(onErrorListener);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
		initNetVideo();
	}

	private void initNetVideo(){
        try {
            MediaController localMediaController = new MediaController(this);
            // The controller is attached but invisible, so no playback controls are meant to
            // appear.
            localMediaController.setVisibility(View.INVISIBLE);
            mVideoView.setMediaController(localMediaController);
            // 把url所代表的网络视频赋于videoView
            mVideoView.setVideoPath(url);
            // 启动VideoView
            mVideoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private final MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			/* 视频准备完成后关闭等待对话框 */
			waitingDialog.dismiss();
		}
	};

	private final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			/* 视频无法播放时也关闭等待对话框; 返回true: 不弹VideoView的对话框(它的context是application, 弹不出) */
			waitingDialog.dismiss();
			return true;
		}
	};
	
	/** 
	* 释放播放view 
	*/ 
	@Override 
	public void onDestroy() { 
		// Suspending releases the player, and clearing the container and nulling the field drop
		// the activity's references to the view.
		super.onDestroy(); 
		try { 
			waitingDialog.dismiss();
			mVideoViewContainer.removeAllViews();
			if (mVideoView != null) { 
				mVideoView.suspend(); 
			} 
			mVideoView = null; 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
	} 
	
	/** 
	* 获取外部参数 url
	*/ 
	private void getIntentParams(){ 
		url = getIntent().getStringExtra("url");
	}
}
