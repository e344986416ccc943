/*
 * Shows a list of messages fetched from the server. onCreate wires the views and a main-looper
 * handler, then getMsg sends the request on a background thread. That thread passes the raw
 * response to MessageHandler as code 1, or reports failure as code 9. The handler parses the JSON
 * into msglist on the main thread and rebuilds the LinearLayout through CreateList and CreateItem.
 * Tapping a row opens MsgDetail with that record's id.
 */
package com.elrania.audit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.model.MsgModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 	消息列表
 *
 */
public class MsgActivity extends BaseActivity{
	
	/**
	 * Progress dialog for the request; getMsg replaces it with a fresh instance before each fetch,
	 * and the worker thread dismisses it on every outcome.
	 */
	WaitingDialog waitingDialog;
	
	ImageButton im_titlebar_left;
	
	/**
	 * Models parsed from the latest successful response; handleMessage clears and refills it
	 * before the rows are rebuilt.
	 */
	List<MsgModel> msglist = new ArrayList<MsgModel>();
	
	/**
	 * ll holds one inflated row per message; nodata_tv is shown in its place when the server
	 * returns an empty records array.
	 */
	LinearLayout ll;
	TextView nodata_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.msgactivity);
		
		waitingDialog = new WaitingDialog(this);
		
		im_titlebar_left = (ImageButton)findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll = (LinearLayout)findViewById(R.id.ll);
		nodata_tv = (TextView)findViewById(R.id.nodata_tv);
		
		// The handler must exist before getMsg starts the worker thread, which posts its results
		// to messageHandler; binding it to the main looper lets handleMessage change views.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		
		getMsg();
	}
	
	/**
	 *	获取消息列表
	 */
	private void getMsg(){		
		// With no network, no request is made and no dialog is shown, so only the toast appears.
		if(Ap.isNetworkConnected()){
			
			waitingDialog = new WaitingDialog(this);
			waitingDialog.show();
			
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataserviceurl)+getString(R.string.inter_getmsglist);
				        Map<String, String> params = new HashMap<String, String>();
				        String strResult = Ap.submitPostData(strUrlPath, params, true);
				        Log.e("getMsg", "strResult========"+ strResult);				        
						// Any reply not starting with a brace, e.g. an HTML error page or a JSON
						// array like "[]", is sent as code 9 instead of being parsed.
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
						// Request errors also become code 9, so every failure path ends in the
						// same generic toast.
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("getMsg", "logout 异常=="+e.getLocalizedMessage());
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
	
	/**
	 *  动态生成列表
	 */
	private void CreateList(List<MsgModel> list){
		// Clearing first means a second call replaces the rows rather than appending duplicates.
		ll.removeAllViews();
		for(int i =0;i<list.size();i++){
			View view = CreateItem(list.get(i));
			ll.addView(view);
		}
	}

	/**
	 *  动态生成列表项
	 */
	private View CreateItem(final MsgModel model){
		// Inflated with no parent, so the row is attached only when CreateList adds it to ll.
		View view = LayoutInflater.from(this).inflate(R.layout.msglist_item, null);
		TextView year_tv = (TextView)view.findViewById(R.id.year_tv);
		TextView date_tv = (TextView)view.findViewById(R.id.date_tv);
		TextView title_tv = (TextView)view.findViewById(R.id.title_tv);
		TextView content_tv = (TextView)view.findViewById(R.id.content_tv);
		
		title_tv.setText(model.getTitle());
		content_tv.setText(model.getContent());
		year_tv.setText(model.getYear());
		date_tv.setText(model.getDate());
		
		view.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				// Only the id is passed on; MsgDetail fetches the full message again using the
				// extra key "id".
				startActivity(new Intent(MsgActivity.this,MsgDetail.class).putExtra("id", model.getId()));

			}
		});
	
		return view;
	}
	
	
	
	
	
	/** 处理返回数据 */
	private Handler messageHandler;
	/**
	 * Decodes worker results on the main looper by msg.what: 1 carries the raw JSON string, 9
	 * signals a failed request, and 2 only reports a non-success ret.
	 */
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
					
					// ret is compared as text with String.valueOf(Ap.SuccessCode), so the server's
					// value must match that string exactly.
					if (code.equals(String.valueOf(Ap.SuccessCode))) {					
						// Records sit under result.records. Each field is read with getString, so
						// a record missing any key throws. The response then falls to the catch
						// and shows the generic toast, and the rows are not rebuilt.
						JSONArray ja = rootObj.getJSONObject("result").getJSONArray("records");
						msglist.clear();
						for(int i=0;i<ja.length();i++){
							JSONObject obj = ja.getJSONObject(i);
							MsgModel model = new MsgModel();
							model.setId(obj.getString("id"));
							model.setTitle(obj.getString("title"));
							model.setYear(obj.getString("year"));
							model.setDate(obj.getString("date"));
							model.setContent(obj.getString("info"));
							model.setIntroduction(obj.getString("introduction"));
							model.setType(obj.getString("type"));
							model.setAuthor(obj.getString("author"));
							msglist.add(model);
						}	
						// An empty records array hides the list and shows the no-data text
						// instead.
						if(msglist.size()>0){
							ll.setVisibility(View.VISIBLE);
							nodata_tv.setVisibility(View.GONE);
							CreateList(msglist);
						}else{
							ll.setVisibility(View.GONE);
							nodata_tv.setVisibility(View.VISIBLE);
						}
						
					} else {
						// Non-success replies show the server's message, falling back to the
						// generic data-error string when it is empty.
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
				// Unlike case 1, a parse failure here is only logged with no toast, and a success
				// ret changes nothing on screen.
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
