/*
 * Shows one message, whose id arrives in the "id" intent extra from the list screen. onCreate
 * reads that id, wires the views and a main-looper handler, then getDetail posts the id to the
 * detail endpoint on a background thread. The thread passes the raw response to MessageHandler as
 * code 1, or as code 9 on failure. The handler then fills the title, content, date and sender
 * views on the main thread.
 */
package com.elrania.audit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 	消息详情
 *
 */
public class MsgDetail extends BaseActivity{
	
	WaitingDialog waitingDialog;
	
	ImageButton im_titlebar_left;
	
	TextView title_tv,content_tv,date_tv,sender_tv;
	/**
	 * Overwritten by getIntentParams, so it becomes null when the intent carries no "id" extra.
	 */
	private String  id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Reads the id first so it is set before getDetail runs later in this method.
		getIntentParams();
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.msgdetail);
		
		waitingDialog = new WaitingDialog(this);
		
		im_titlebar_left = (ImageButton)findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title_tv = (TextView)findViewById(R.id.title_tv);
		content_tv = (TextView)findViewById(R.id.content_tv);
		date_tv = (TextView)findViewById(R.id.date_tv);
		sender_tv = (TextView)findViewById(R.id.sender_tv);
		
		
		// Created before getDetail so the worker thread has a handler to post to.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		
		getDetail();
	}
	
	/**
	 *	获取消息详情
	 */
	private void getDetail(){		
		if(Ap.isNetworkConnected()){
			
			waitingDialog = new WaitingDialog(this);
			waitingDialog.show();
			
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataserviceurl)+getString(R.string.inter_getmsgdetail);
				        Map<String, String> params = new HashMap<String, String>();				        
				        // The id from the intent is the only request parameter.
				        params.put("id", id);
				        String strResult = Ap.submitPostData(strUrlPath, params, true);
				        Log.e("getDetail", "strResult========"+ strResult);				        
						// A reply that does not begin with a brace, such as an HTML error page, is
						// reported as code 9 without parsing.
						if ("".equals(strResult) || strResult == null || !strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						} else {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// Request errors also become code 9 and show the same generic toast as a
						// malformed reply.
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("getDetail", "logout 异常=="+e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);
					}
				}
			});
			t.start();
		}else{
			AppToast.show(getString(R.string.plzchecknet));
		}
	}
	
	private void getIntentParams(){
		Intent intent = getIntent();		
		id = intent.getStringExtra("id");
	}
	
	
	
	
	
	/** 处理返回数据 */
	private Handler messageHandler;
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				try {
					JSONObject rootObj = new JSONObject(msg.obj.toString());
					String code = rootObj.getString("ret");
					String mess = rootObj.getString("message");
					
					// On success the fields are filled from the result object. A missing key
					// throws and shows the generic toast, possibly after some fields were already
					// set.
					if (code.equals(String.valueOf(Ap.SuccessCode))) {					
						JSONObject resultObj = rootObj.getJSONObject("result");
						title_tv.setText(resultObj.getString("title"));
						content_tv.setText(resultObj.getString("info"));
						// Year and date are joined with one space, e.g. year "Y" and date "D" give
						// "Y D".
						date_tv.setText(resultObj.getString("year")+" "+resultObj.getString("date"));
						sender_tv.setText(resultObj.getString("author"));
						
						
					} else {
						// Non-success replies show the server's message, or the generic data-error
						// string when it is empty.
						if (mess == null || "".equals(mess)) {
							AppToast.show(getString(R.string.backdataerror));
						} else {
							AppToast.show(mess);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppToast.show(getString(R.string.backdataerror));
				}
				break;
				
			case 2:
				// Case 2 shows a toast only on a non-success ret and logs parse errors without
				// one.
				try {
					JSONObject rootObj = new JSONObject(msg.obj.toString());
					String code = rootObj.getString("ret");
					String mess = rootObj.getString("message");
					
					if (!code.equals(String.valueOf(Ap.SuccessCode))) {
						if (mess == null || "".equals(mess)) {
							AppToast.show(getString(R.string.backdataerror));
						} else {
							AppToast.show(mess);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 9:
				AppToast.show(getString(R.string.backdataerror));
				break;
				
			default:
				break;
			}
		};
	};
}
