/*
 * Runs a feedback screen where the user picks one of four category labels, types a message and
 * submits both to a server. Tapping a label calls setType, which stores that label's text in
 * typestr and highlights it. The confirm button rejects empty text and otherwise calls
 * sendFeedback, which shows a waiting dialog and posts the type and text on a background thread.
 * The worker passes the outcome to MessageHandler on the main looper as message code 1 (a
 * JSON-looking reply) or 9 (anything else). The handler parses the reply and either closes the
 * screen or shows a toast.
 */
package com.elrania.audit.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBack extends BaseActivity {
	ImageButton im_titlebar_left;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;
	EditText et;
	Button confirm_btn;
	/**
	 * Holds the text of the selected category label and stays empty until a label is tapped, so a
	 * submission made without choosing a category sends an empty type.
	 */
	private String typestr = "";
	/**
	 * Created in onCreate before any submission can start; the worker thread only posts messages
	 * to it, so toasts and finish() run on the main thread.
	 */
	private Handler messageHandler;
	WaitingDialog waitingDialog;
	/**
	 * Shared by the four category views; it maps each view id to the index 1 to 4 that setType
	 * expects.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv1:
				setType(1);
				break;
			case R.id.tv2:
				setType(2);
				break;
			case R.id.tv3:
				setType(3);
				break;
			case R.id.tv4:
				setType(4);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		waitingDialog = new WaitingDialog(this);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBack.this.finish();
			}
		});
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		et = (EditText) findViewById(R.id.et);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		tv1.setOnClickListener(listener);
		tv2.setOnClickListener(listener);
		tv3.setOnClickListener(listener);
		tv4.setOnClickListener(listener);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a field with no characters is rejected; text made only of spaces passes,
				// since length() counts every character.
				if (et.length() == 0) {
					AppToast.show("请输入反馈意见");
				} else {

					sendFeedback();
				}
			}
		});

		// Binding the handler to the main looper lets handleMessage show toasts and finish the
		// activity, even though its messages come from the worker thread.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
	}

	private void sendFeedback() {
		if (Ap.isNetworkConnected()) {
			// Each submission replaces the dialog made in onCreate, and every branch of the worker
			// dismisses this new instance.
			waitingDialog = new WaitingDialog(this);
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						// Joins two string resources, the service base and the feedback endpoint,
						// into one URL.
						String strUrlPath = getString(R.string.dataserviceurl)
								+ getString(R.string.inter_feedback);
						String strResult = "";
						Map<String, String> params = new HashMap<String, String>();
						params.put("type", typestr);
						// The field is read on the worker thread, so the text sent is whatever the
						// field holds when the thread runs.
						params.put("info", et.getText().toString());
						strResult = Ap.submitPostData(strUrlPath, params, true);
						Log.e("sendFeedback", "strResult========" + strResult);
						// Only a non-empty result that starts with "{" is sent as what=1 with the
						// raw string. For example, a reply of {"ret":...} goes to case 1, while an
						// empty reply or an HTML error page goes to case 9 with an empty obj.
						if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						} else {	
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						}

					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("sendFeedback",
								"sendFeedback 异常==" + e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);
					}

				}
			});
			t.start();
		} else {
			AppToast.show(getString(R.string.plzchecknet));
		}

	}

	/**
	 * Colours exactly one label blue, with its text colour and rounded box, and turns the other
	 * three grey. For example, which=3 makes tv3 blue and copies tv3's text into typestr. A value
	 * outside 1 to 4 changes nothing.
	 */
	private void setType(int which) {
		if (which == 1) {
			typestr = tv1.getText().toString();
			tv1.setTextColor(getResources().getColor(R.color.blue_general));
			tv1.setBackgroundResource(R.drawable.blue_roundbox);
			tv2.setTextColor(getResources().getColor(R.color.deep_grey));
			tv2.setBackgroundResource(R.drawable.grey_roundbox);
			tv3.setTextColor(getResources().getColor(R.color.deep_grey));
			tv3.setBackgroundResource(R.drawable.grey_roundbox);
			tv4.setTextColor(getResources().getColor(R.color.deep_grey));
			tv4.setBackgroundResource(R.drawable.grey_roundbox);
		} else if (which == 2) {
			typestr = tv2.getText().toString();
			tv1.setTextColor(getResources().getColor(R.color.deep_grey));
			tv1.setBackgroundResource(R.drawable.grey_roundbox);
			tv2.setTextColor(getResources().getColor(R.color.blue_general));
			tv2.setBackgroundResource(R.drawable.blue_roundbox);
			tv3.setTextColor(getResources().getColor(R.color.deep_grey));
			tv3.setBackgroundResource(R.drawable.grey_roundbox);
			tv4.setTextColor(getResources().getColor(R.color.deep_grey));
			tv4.setBackgroundResource(R.drawable.grey_roundbox);
		} else if (which == 3) {
			typestr = tv3.getText().toString();
			tv1.setTextColor(getResources().getColor(R.color.deep_grey));
			tv1.setBackgroundResource(R.drawable.grey_roundbox);
			tv2.setTextColor(getResources().getColor(R.color.deep_grey));
			tv2.setBackgroundResource(R.drawable.grey_roundbox);
			tv3.setTextColor(getResources().getColor(R.color.blue_general));
			tv3.setBackgroundResource(R.drawable.blue_roundbox);
			tv4.setTextColor(getResources().getColor(R.color.deep_grey));
			tv4.setBackgroundResource(R.drawable.grey_roundbox);
		} else if (which == 4) {
			typestr = tv4.getText().toString();
			tv1.setTextColor(getResources().getColor(R.color.deep_grey));
			tv1.setBackgroundResource(R.drawable.grey_roundbox);
			tv2.setTextColor(getResources().getColor(R.color.deep_grey));
			tv2.setBackgroundResource(R.drawable.grey_roundbox);
			tv3.setTextColor(getResources().getColor(R.color.deep_grey));
			tv3.setBackgroundResource(R.drawable.grey_roundbox);
			tv4.setTextColor(getResources().getColor(R.color.blue_general));
			tv4.setBackgroundResource(R.drawable.blue_roundbox);
		}
	}

	/**
	 * Branches on msg.what: 1 handles a feedback reply, 2 parses the same fields but does nothing
	 * on success, and 9 shows a generic error.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// getString throws if "ret" or "message" is missing, and the catch swallows
					// the exception, so such a reply shows no toast at all.
					JSONObject rootObj = new JSONObject(msg.obj
							.toString());
					String code = rootObj.getString("ret");
					String mess = rootObj.getString("message");
					// ret is compared as text with the string form of Ap.SuccessCode. A match
					// toasts and closes the screen. Otherwise the toast shows the server's
					// message, or the backdataerror resource if that message is empty.
					if (code.equals(String.valueOf(Ap.SuccessCode))) {
						AppToast.show("提交成功!");
						FeedBack.this.finish();
					} else {
						if (mess == null || "".equals(mess)) {
							AppToast.show(getString(R.string.backdataerror));
							return;
						} else {
							AppToast.show(mess);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					JSONObject rootObj = new JSONObject(msg.obj
							.toString());
					String code = rootObj.getString("ret");
					String mess = rootObj.getString("message");
					if (code.equals(String.valueOf(Ap.SuccessCode))) {
						
					} else {
						if (mess == null || "".equals(mess)) {
							AppToast.show(getString(R.string.backdataerror));
							return;
						} else {
							AppToast.show(mess);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reached only from the worker's failure paths, which send an empty obj, so only the
			// resource error text is shown.
			case 9:
				AppToast.show(getString(R.string.backdataerror));
				break;
			}
		}

	}
}
