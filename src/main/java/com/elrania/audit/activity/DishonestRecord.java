/*
 * Shows the user's dishonesty-record query history, either for persons or for enterprises, chosen
 * by the "which" intent extra. onCreate reads that extra, builds the views, then starts one
 * background thread that posts a fixed first-page request. The raw response goes back as a Message
 * to MessageHandler on the main looper. There it is parsed into RecordModel or EnterRecordModel
 * lists, and each entry is inflated into a row in the ll container. Tapping a row opens a detail
 * activity and passes that row's fields as extras.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DishonestRecord extends BaseActivity{
	ImageButton im_titlebar_left;
	LinearLayout tab_ll,ll;  //1个人   2企业
	TextView tv1,tv2,nodata_tv; //nodata_tv 暂无记录
	View line1,line2;
	
	/**
	 * Bound to the main looper in onCreate, so JSON parsing and view updates from the worker
	 * threads run on the UI thread.
	 */
	private Handler messageHandler;
	WaitingDialog waitingDialog;
	
	/**
	 * Filled only by message 1 and cleared before each refill, so a repeated response replaces
	 * rows instead of appending them.
	 */
	List<RecordModel> list = new ArrayList<RecordModel>();
	List<EnterRecordModel> enterlist = new ArrayList<EnterRecordModel>();
	/**
	 * Stays null if the launching intent has no "which" extra, and then onCreate takes the
	 * enterprise branch.
	 */
	private String which="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate; it only reads the intent, so no view has to exist yet.
		getIntentParams();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dishonestrecord);
		waitingDialog = new WaitingDialog(this);
		initView();
		Looper looper = Looper.getMainLooper();
		// Must be created before getData or getEnterData, because their threads send to this
		// handler.
		messageHandler = new MessageHandler(looper);
		
		// Only the exact string "1" loads person records; any other value, null included, loads
		// enterprise records.
		if("1".equals(which)){
			getData();
		}else{
			getEnterData();
		}
		
	}

	/**
	 * Posts the enterprise-record request on a new thread. A body starting with "{" is sent as
	 * message 2; an empty, null or non-object reply, or any exception, is sent as message 9. With
	 * no network it only shows a toast and starts no thread.
	 */
	private void getEnterData() {
		if (Ap.isNetworkConnected()) {
			waitingDialog = new WaitingDialog(this);
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						String strUrlPath = getString(R.string.dataserviceurl)
								+ getString(R.string.inter_getshixinqiyerecord);

						// Always asks for page 1 with a page size of 100; no later pages are
						// requested anywhere in this class.
						Map<String, String> params = new HashMap<String, String>();
						params.put("pageNo", "1");
						params.put("pageSize", "100");
						String strResult = Ap.submitPostData(strUrlPath, params,true);

						Log.e("getEnterData", "strResult========" + strResult);

						// Only a check that the body looks like a JSON object; real parsing and
						// the "ret" check happen later in the handler.
						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 2;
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

						Log.e("getEnterData",
								"getEnterData 异常==" + e.getLocalizedMessage());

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
	 * Same flow as getEnterData, but for the person-record endpoint, and it reports success as
	 * message 1 instead of 2.
	 */
	private void getData() {
		if (Ap.isNetworkConnected()) {
			waitingDialog = new WaitingDialog(this);
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						String strUrlPath = getString(R.string.dataserviceurl)
								+ getString(R.string.inter_getshixinrecordlist);

						Map<String, String> params = new HashMap<String, String>();
						params.put("pageNo", "1");
						params.put("pageSize", "100");
						String strResult = Ap.submitPostData(strUrlPath, params,true);

						Log.e("getData", "strResult========" + strResult);

						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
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
						Log.e("getData", "getData 异常==" + e.getLocalizedMessage());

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
	 * Rebuilds the container from scratch, one inflated row per model, in list order.
	 */
	private void CreateEnterList(List<EnterRecordModel> list){
		ll.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final EnterRecordModel model = list.get(i);
			View view = CreateEnterItem(model);
			ll.addView(view);
		}
	}

	/**
	 * An enterprise row hides the id-card field. issuc "0" shows the name and credit code in blue;
	 * any other value shows the searched keyword in red. The click target depends on issuc in the
	 * same way.
	 */
	private View CreateEnterItem(final EnterRecordModel model) {
		View view = LayoutInflater.from(this).inflate(R.layout.dishonestrecordlist_item, null);

		TextView name_tv = (TextView) view.findViewById(R.id.name_tv); // name
		TextView idcard_tv = (TextView) view.findViewById(R.id.idcard_tv); // idcard ,
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv); // 查询结果： 查询到XX条失信记录
		TextView date_tv = (TextView) view.findViewById(R.id.date_tv); // 查询时间： yyyy
		// -MM-dd
		TextView btn = (Button) view.findViewById(R.id.btn);
		
		
		idcard_tv.setVisibility(View.GONE);

		if ("0".equals(model.getIssuc())) {
			name_tv.setText(model.getName());
			content_tv.setText("社会统一信用代码: "+model.getCode());
			btn.setBackgroundResource(R.drawable.box_bluebtn);
			btn.setText("查询成功");
		} else {
			name_tv.setText("查询信息: "+model.getKeyword());
			content_tv.setText("查询信息有误");
			btn.setBackgroundResource(R.drawable.box_redbtn);
			btn.setText("信息有误");
		}
		date_tv.setText("查询时间: " + model.getDate());

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only a successful row forwards "result", which holds the serialized "info"
				// array; a failed row sends isError=true and the date only.
				if("0".equals(model.getIssuc())){
					startActivity(new Intent(DishonestRecord.this,
							DishonestEnterResult.class).putExtra("result",
									model.getResult()).putExtra("date",
											model.getDate()));
				}else{
					startActivity(new Intent(DishonestRecord.this,
							DishonestEnterResult.class)
							.putExtra("isError", true).putExtra("date",
									model.getDate()));
				}
				

			}
		});
		return view;
	}

	/**
	 * Same rebuild as CreateEnterList, for person records.
	 */
	private void CreateList(List<RecordModel> list) {
		ll.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final RecordModel model = list.get(i);
			View view = CreateItem(model);
			ll.addView(view);
		}
	}

	/**
	 * Status "0" and "210" both get the blue success button. Only "0" has a result to count; "210"
	 * means nothing was found. Every other status gets the red error style.
	 */
	private View CreateItem(final RecordModel model) {
		View view = LayoutInflater.from(this).inflate(R.layout.dishonestrecordlist_item, null);

		TextView name_tv = (TextView) view.findViewById(R.id.name_tv); // name
		TextView idcard_tv = (TextView) view.findViewById(R.id.idcard_tv); // idcard ,
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv); // 查询结果： 查询到XX条失信记录
		TextView date_tv = (TextView) view.findViewById(R.id.date_tv); // 查询时间： yyyy
		// -MM-dd
		TextView btn = (Button) view.findViewById(R.id.btn);

		name_tv.setText(model.getName());
		idcard_tv.setText(model.getIdcard());
		date_tv.setText("查询时间: " + model.getCreateDate());

		if("0".equals(model.getStatus()) ||  "210".equals(model.getStatus())){

			if("210".equals(model.getStatus())){
				content_tv.setText("未查询到失信记录");
			}else{
				// If the result is empty, content_tv keeps whatever text the layout gives it.
				if(!"".equals(model.getResult()) && model.getResult() != null){
					
					try {
						// The result string is itself JSON, and the row shows the size of its
						// "list" array. For example, {"list":[a,b,c]} shows 3 records. A parse
						// error is only logged, leaving the layout text in place.
						JSONObject jb = new JSONObject(model.getResult());
						JSONArray ja = jb.getJSONArray("list");
						
						content_tv.setText("法院失信公告: 查询到"+ja.length()+"条失信记录");
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("DISHONESTRECORD", "CreateItem Exception========"+e.getMessage());
					}
					
					
				}
			}

			btn.setBackgroundResource(R.drawable.box_bluebtn);
			btn.setText("查询成功");
		}else{
			content_tv.setText("查询信息有误");
			btn.setBackgroundResource(R.drawable.box_redbtn);
			btn.setText("信息有误");
		}
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only status "0" passes the raw result on. Status 210 and error statuses send an
				// explanatory "info" text instead, along with name, id card and date.
				if("0".equals(model.getStatus())){
					// 查成功
					startActivity(new Intent(DishonestRecord.this, DishonestResult.class).putExtra("result", model.getResult()).putExtra("name", model.getName()).putExtra("idcard", model.getIdcard()).putExtra("date", model.getCreateDate()));
				}else{
					String info = "";
					if("210".equals(model.getStatus())){
						info = "未查询到失信记录";
					}else {
						info = "身份信息有误,请核对后重新查询";
					}
					startActivity(new Intent(DishonestRecord.this, DishonestResult.class).putExtra("info", info).putExtra("name", model.getName()).putExtra("idcard", model.getIdcard()).putExtra("date", model.getCreateDate()));
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Dispatches on msg.what: 1 is a person payload, 2 is an enterprise payload, and 9 is any
	 * request failure, which shows the generic back-data error toast.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper lp) {
			super(lp);
		}

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: {
				try {
					JSONObject rootObj = new JSONObject(msg.obj
							.toString());
					// getString throws when a key is missing, so both "ret" and "message" must
					// exist. Otherwise the catch below shows the generic error even when the
					// request succeeded.
					String code = rootObj.getString("ret");
					String mess = rootObj.getString("message");
					// ret is compared as text against Ap.SuccessCode turned into a string, so a
					// numeric or string "ret" both work if their text matches.
					if (code.equals(String.valueOf(Ap.SuccessCode))) {

						JSONArray ja = rootObj.getJSONObject("result")
								.getJSONArray("records");

						list.clear();

						for (int i = 0; i < ja.length(); i++) {
							JSONObject obj = ja.getJSONObject(i);
							RecordModel model = new RecordModel();
							// Every one of these keys must be present in each record. One missing
							// key aborts the whole list through the catch, leaving earlier rows
							// unrendered.
							model.setId(obj.getString("id"));
							model.setName(obj.getString("name"));
							model.setIdcard(obj.getString("idcard"));
							model.setStatus(obj.getString("status"));
							model.setCreateDate(obj
									.getString("createDate"));
							model.setResult(obj.getString("result"));
							model.setMsg(obj.getString("msg"));
							list.add(model);
						}

						// An empty records array hides the list and shows nodata_tv instead of an
						// empty container.
						if (list.size() > 0) {
							ll.setVisibility(View.VISIBLE);
							nodata_tv.setVisibility(View.GONE);
							CreateList(list);
						} else {
							ll.setVisibility(View.GONE);
							nodata_tv.setVisibility(View.VISIBLE);
						}

					} else {
						// A failing ret shows the server message when there is one, or the generic
						// error when it is blank.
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
			}
				break;
			case 2: {
				try {
					JSONObject rootObj = new JSONObject(msg.obj
							.toString());
					String code = rootObj.getString("ret");
					String mess = rootObj.getString("message");
					if (code.equals(String.valueOf(Ap.SuccessCode))) {

						JSONArray ja = rootObj.getJSONObject("result")
								.getJSONArray("records");

						enterlist.clear();

						for (int i = 0; i < ja.length(); i++) {
							JSONObject obj = ja.getJSONObject(i);
							EnterRecordModel model = new EnterRecordModel();
							model.setName(obj.getString("name"));
							model.setCode(obj.getString("code"));
							model.setKeyword(obj.getString("keyword"));
							model.setDate(obj.getString("createDate"));
							model.setIssuc(obj.getString("issuc"));
							// "info" is read only for successful rows, so a failed row keeps
							// result as null, and its click never forwards it.
							if("0".equals(obj.getString("issuc"))){
								model.setResult(obj.getJSONArray("info").toString());
							}
				
							enterlist.add(model);
						}

						if (enterlist.size() > 0) {
							ll.setVisibility(View.VISIBLE);
							nodata_tv.setVisibility(View.GONE);
							CreateEnterList(enterlist);
						} else {
							ll.setVisibility(View.GONE);
							nodata_tv.setVisibility(View.VISIBLE);
						}

					} else {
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
			}
				break;

			case 9: {
				AppToast.show(getString(R.string.backdataerror));
			}
				break;

			}// end switch
		}// end handleMessage

	}// end MessageHandler
	
	/**
	 * Looks up the title bar, tab strip, list container and empty-state view. It then wires the
	 * back button to finish() and the two tab labels to setTab.
	 */
	private void initView() {
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tab_ll = (LinearLayout) findViewById(R.id.tab_ll);
		ll = (LinearLayout) findViewById(R.id.ll);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		
		tv1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTab(1);
			}
		});
		tv2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTab(2);
			}
		});
		
		// The tab strip is hidden, so the person/enterprise choice comes only from the intent, not
		// from the tabs.
		tab_ll.setVisibility(View.GONE);
	}
	
	/**
	 * Only recolors the labels and swaps the underline visibility; it does not reload or filter
	 * any data. Value 1 highlights tv1, and any other value highlights tv2.
	 */
	private void setTab(int which){
		if(which == 1){
			tv1.setTextColor(getResources().getColor(R.color.blue_general));
			line1.setVisibility(View.VISIBLE);
			
			tv2.setTextColor(getResources().getColor(R.color.dark_general));
			line2.setVisibility(View.INVISIBLE);
			
		}else {
			
			tv1.setTextColor(getResources().getColor(R.color.dark_general));
			line1.setVisibility(View.INVISIBLE);
			
			tv2.setTextColor(getResources().getColor(R.color.blue_general));
			line2.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void getIntentParams() {
		which = getIntent().getStringExtra("which");
	}
	
	
	/**
	 * Holds one person-query row as raw strings. Fields start as "" rather than null, so the
	 * equals checks in CreateItem are safe even when a setter was never called.
	 */
	private class RecordModel {
		private String id = "";
		private String name = "";
		private String idcard = "";
		private String status = "";
		private String createDate = "";
		private String msg ="";
		private String result = "";

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIdcard() {
			return idcard;
		}

		public void setIdcard(String idcard) {
			this.idcard = idcard;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getCreateDate() {
			return createDate;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

	}
	
	/**
	 * Holds one enterprise-query row. Unlike RecordModel, its fields start as null, and result
	 * stays null unless issuc is "0".
	 */
	private class EnterRecordModel {
		
		private String name;
		private String code;
		private String keyword;
		private String date;
		private String issuc;
		private String result;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public String getResult() {
			return result;
		}
		public void setResult(String result) {
			this.result = result;
		}
		public String getKeyword() {
			return keyword;
		}
		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}
		public String getIssuc() {
			return issuc;
		}
		public void setIssuc(String issuc) {
			this.issuc = issuc;
		}
		
		
		
	}
}
