/*
 * Shows an order's audit flow. onCreate reads the order id from the launching Intent, and getData
 * posts it on a worker thread. The JSON reply goes to MessageHandler on the main looper, which
 * fills the header views and sets up the contract entry. getList then sorts the result's "10",
 * "20", "30" and "40" arrays into list1 to list4, and CreateList inflates one row per entry into
 * the matching container ll1 to ll4. A row's remind icon calls ding, whose reply returns as
 * message 2; tapping a row opens AuditDetail. The id field, the four lists and waitingDialog are
 * shared by these steps.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.model.OrderFlowModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditFlow extends BaseActivity{

	ImageButton im_titlebar_left;
	
	/** 
	1	10	大数据意见
	2	20	审批意见
	3	30	副行长意见
	4	40	行长意见
	 */
	LinearLayout ll1,ll2,ll3,ll4;
	/**
	 * Header views: the first four are filled from the result's name, idNo, orderNo and
	 * submitDate; all_tv opens AuditDetail for the whole order.
	 */
	TextView name_tv,idcard_tv,orderid_tv,date_tv,all_tv;
	
	LinearLayout bigdata_ll;
	
	/**
	 * Contract entry: its icon, colour and click action are set only in handler case 1, and only
	 * when the result has a hasContract key.
	 */
	LinearLayout contract_ll;
	ImageView contract_iv;
	TextView contract_tv;
	
	/**
	 * getData and ding each assign a fresh dialog here before showing it, and their worker threads
	 * dismiss whatever this field holds when they finish.
	 */
	WaitingDialog waitingDialog;
	
	/**
	 * Order id from the Intent extra "id". Both requests send it as the "id" parameter, and it is
	 * passed on to ContractActivity and AuditDetail.
	 */
	private String id="";
	
	/**
	 * Rows for groups "10" to "40" in order. getList appends to these lists and the handler reads
	 * them to decide which containers to show.
	 */
	private List<OrderFlowModel> list1 = new ArrayList<OrderFlowModel>();
	private List<OrderFlowModel> list2 = new ArrayList<OrderFlowModel>();
	private List<OrderFlowModel> list3 = new ArrayList<OrderFlowModel>();
	private List<OrderFlowModel> list4 = new ArrayList<OrderFlowModel>();
	
	
	/**
	 * Built on the main looper in onCreate, so handleMessage runs on the UI thread, where the
	 * worker threads' results may touch views.
	 */
	private Handler messageHandler;
	
	/**
	 * msg.what tells the sender apart: 1 is a getData reply, 2 is a ding reply, and 9 is a bad
	 * reply or a failed request from either one.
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
                    // msg.obj is the raw reply string. A reply that is not an object, or one that
                    // lacks "ret" or "message", throws here and falls to the catch, which shows
                    // backdataerror.
                    JSONObject rootObj = new JSONObject(msg.obj.toString());
                    String code = rootObj.getString("ret");
                    String mess = rootObj.getString("message");

                    // The code is compared as text against String.valueOf(Ap.SuccessCode).
                    // getString turns a JSON number into its text, so a numeric or a quoted ret
                    // both match.
                    if (code.equals(String.valueOf(Ap.SuccessCode))) {
                    	JSONObject resultObj=rootObj.getJSONObject("result");
                    	
                    	name_tv.setText(resultObj.getString("name"));
                    	idcard_tv.setText(resultObj.getString("idNo"));
                    	orderid_tv.setText(resultObj.getString("orderNo"));
                    	date_tv.setText(resultObj.getString("submitDate"));
                    	
                    	// A hasContract of "0" turns the entry blue and opens ContractActivity;
                    	// any other value turns it grey and taps only show a toast. Without the
                    	// key the entry keeps its layout look and gets no listener.
                    	if(resultObj.has("hasContract")){
                    		if("0".equals(resultObj.getString("hasContract"))){
                    			contract_iv.setImageResource(R.drawable.contract_blue);
                    			contract_tv.setTextColor(getResources().getColor(R.color.blue_general));
                    			contract_ll.setOnClickListener(new OnClickListener() {
                					@Override
                					public void onClick(View v) {
                						startActivity(new Intent(AuditFlow.this,ContractActivity.class).putExtra("id", id));
                					}
                				});
                    		}else{
                    			contract_iv.setImageResource(R.drawable.contract_grey);
                    			contract_tv.setTextColor(getResources().getColor(R.color.deep_grey));
                    			contract_ll.setOnClickListener(new OnClickListener() {
                					@Override
                					public void onClick(View v) {
                						AppToast.show("暂未上传合同");
                					}
                				});
                    		}
                    	}
                    	
                    	// getJSONArray throws if any of the four keys is missing. The catch then
                    	// shows backdataerror, while the header text already set stays on screen.
                    	JSONArray ja10=resultObj.getJSONArray("10");
                    	getList("10", ja10);
                    	
                    	JSONArray ja20=resultObj.getJSONArray("20");
                    	getList("20", ja20);
                    	
                    	JSONArray ja30=resultObj.getJSONArray("30");
                    	getList("30", ja30);
                    	
                    	JSONArray ja40=resultObj.getJSONArray("40");
                    	getList("40", ja40);
                    	
                    	// An empty group's container is hidden; a non-empty one is rebuilt from
                    	// its list and shown. The same pattern repeats for each of the four
                    	// groups.
                    	if(list1.size()>0){
                    		CreateList("10",list1);
                    		ll1.setVisibility(View.VISIBLE);
                    	}else{
                    		ll1.setVisibility(View.GONE);
                    	}
                    	
                    	if(list2.size()>0){
                    		CreateList("20",list2);
                    		ll2.setVisibility(View.VISIBLE);
                    	}else{
                    		ll2.setVisibility(View.GONE);
                    	}
                    	
                    	if(list3.size()>0){
                    		CreateList("30",list3);
                    		ll3.setVisibility(View.VISIBLE);
                    	}else{
                    		ll3.setVisibility(View.GONE);
                    	}
                    	
                    	if(list4.size()>0){
                    		CreateList("40",list4);
                    		ll4.setVisibility(View.VISIBLE);
                    	}else{
                    		ll4.setVisibility(View.GONE);
                    	}
                    	
                    } else {
                        if (mess != null && !"".equals(mess)) {
                            AppToast.show(mess);
                        } else {
                            AppToast.show(getString(R.string.backdataerror));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CASE 1","Exception============"+e.getMessage());
                    AppToast.show(getString(R.string.backdataerror));
                }
                break;

            case 2:
                try {
                    JSONObject rootObj = new JSONObject(msg.obj.toString());
                    String code = rootObj.getString("ret");
                    String mess = rootObj.getString("message");

                    // A successful remind needs no UI work here, because the icon was already
                    // switched to its reminded image on tap.
                    if (code.equals(String.valueOf(Ap.SuccessCode))) {

                    } else {
                        if (mess != null && !"".equals(mess)) {
                            AppToast.show(mess);
                        } else {
                            AppToast.show(getString(R.string.backdataerror));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppToast.show(getString(R.string.backdataerror));
                }
                break;

            case 9:// 返回空值或请求异常
                AppToast.show(getString(R.string.backdataerror));
                break;

            }

        }
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate; it only reads the Intent, so it needs no layout.
		getIntentParams();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.auditflow);
		
		waitingDialog = new WaitingDialog(this);
		
		// initView must run before getData, because the handler writes into the views it looks up.
		initView();
		
		// The handler is created before getData starts its thread, since that thread sends its
		// result through messageHandler.
		Looper mLooper = Looper.getMainLooper();  
        messageHandler = new MessageHandler(mLooper);  
		getData();

	}//onCreate
	
	
	/**
	 * Posts the order id and one row's idCheckList to the inter_ding endpoint. The reply arrives
	 * as message 2, or as message 9 on failure. Without a network it only shows a toast.
	 */
	private void ding(final String idCheckList){
		if (Ap.isNetworkConnected()) {
			waitingDialog = new WaitingDialog(this);
			waitingDialog.show();

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The URL joins the base service string resource with the endpoint
						// resource.
						String strUrlPath = getString(R.string.dataserviceurl)+ getString(R.string.inter_ding);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", id);
						params.put("idCheckList", idCheckList);
						String strResult = Ap.submitPostData(strUrlPath,params, true);
						
						Log.e("ding", "strResult========" + strResult);
						// Only a non-empty reply starting with "{" is passed on as message 2,
						// since case 2 parses it as a JSON object; anything else, including an
						// empty reply, becomes message 9.
						if (!"".equals(strResult)&& strResult != null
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
						
						Log.e("ding", "ding 异常=="+ e.getLocalizedMessage());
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
	 * Clears the group's container, then adds one row per model in list order. The loop index is
	 * passed on so CreateItem can treat the first row specially. A which other than the four keys
	 * clears nothing and adds nothing.
	 */
	private void CreateList(String which,List<OrderFlowModel> list){
		if("10".equals(which)){
			ll1.removeAllViews();
		}else if("20".equals(which)){
			ll2.removeAllViews();
		}else if("30".equals(which)){
			ll3.removeAllViews();
		}else if("40".equals(which)){
			ll4.removeAllViews();
		}
		
		for (int i = 0; i < list.size(); i++) {
			View view = CreateItem(list.get(i),which,i);
			if("10".equals(which)){
				ll1.addView(view);
			}else if("20".equals(which)){
				ll2.addView(view);
			}else if("30".equals(which)){
				ll3.addView(view);
			}else if("40".equals(which)){
				ll4.addView(view);
			}
		}//for
		
	}
	
	/**
	 * Inflates auditflow_item without a parent and fills it from one model. Group key and position
	 * shape the row's title and connector line.
	 */
	private View CreateItem(final OrderFlowModel model,String which,int position){
		View view=LayoutInflater.from(AuditFlow.this).inflate(R.layout.auditflow_item, null);
		
		TextView title_tv=(TextView) view.findViewById(R.id.title_tv);
		TextView date_tv=(TextView) view.findViewById(R.id.date_tv);
		TextView time_tv=(TextView) view.findViewById(R.id.time_tv);
		View upline=view.findViewById(R.id.upline);
		ImageView point=(ImageView) view.findViewById(R.id.point);
		TextView tv1=(TextView) view.findViewById(R.id.tv1);
		TextView tv2=(TextView) view.findViewById(R.id.tv2);
		TextView tv3=(TextView) view.findViewById(R.id.tv3);
		TextView tv4=(TextView) view.findViewById(R.id.tv4);
		final ImageView remind_iv=(ImageView) view.findViewById(R.id.remind_iv);
		
		// dingStatus null, empty or "0" hides the remind icon. "1" shows an active icon that
		// triggers ding; any other value shows the reminded icon with a do-nothing listener.
		// remind_tv is shown only together with the icon.
		if(model.getDingStatus()==null || "".equals(model.getDingStatus())){
			remind_iv.setVisibility(View.GONE);
		}else if("0".equals(model.getDingStatus())){
			remind_iv.setVisibility(View.GONE);
		}else{
			if("1".equals(model.getDingStatus())){
				remind_iv.setImageResource(R.drawable.remind_icon);
				remind_iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {	
						// The icon switches before the request is sent, so it reads as reminded
						// even if there is no network or ding fails.
						remind_iv.setImageResource(R.drawable.reminded_icon);
						ding(model.getIdCheckList());
					}
				});
			}else{
				remind_iv.setImageResource(R.drawable.reminded_icon);
				remind_iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {	
						
					}
				});
			}
			remind_iv.setVisibility(View.VISIBLE);
			view.findViewById(R.id.remind_tv).setVisibility(View.VISIBLE);
		}
		
		// Title text for each group key, matching the key list on the container fields.
		if("10".equals(which)){
			title_tv.setText("大数据意见");
		}else if("20".equals(which)){
			title_tv.setText("审批意见");
		}else if("30".equals(which)){
			title_tv.setText("副行长意见");
		}else if("40".equals(which)){
			title_tv.setText("行长意见");
		}
		
		// Only a group's first row shows the title, and its upline is hidden. In a group of three
		// rows, row 0 has the title and no upline, while rows 1 and 2 have no title but show the
		// line.
		if(position==0){
			title_tv.setVisibility(View.VISIBLE);
			upline.setVisibility(View.INVISIBLE);
		}else{
			title_tv.setVisibility(View.GONE);
			upline.setVisibility(View.VISIBLE);
		}
		
		// checkCode picks the point colour: "0" grey, "10" blue, "20" or "99" orange, "30" red.
		// Any other code leaves the layout's default image.
		if("0".equals(model.getCheckCode())){
			point.setImageResource(R.drawable.point_grey);
		}else if("10".equals(model.getCheckCode())){
			point.setImageResource(R.drawable.point_blue);
		}else if("20".equals(model.getCheckCode()) || "99".equals(model.getCheckCode())){
			point.setImageResource(R.drawable.point_orange);
		}else if("30".equals(model.getCheckCode())){
			point.setImageResource(R.drawable.point_red);
		}
		
		date_tv.setText(model.getDate());
		// The time is shown unless it is empty or null, or the date reads "未审批" ("not yet
		// approved"). In those cases time_tv keeps its layout text.
		if("".equals(model.getTime()) || model.getTime()==null || "未审批".equals(model.getDate())){
			
		}else{
			time_tv.setText(model.getTime());
		}
		
		// The modelName line is hidden when it has no text.
		if("".equals(model.getModelName()) || model.getModelName()==null){
			tv1.setVisibility(View.GONE);
		}else{
			tv1.setVisibility(View.VISIBLE);
			tv1.setText(model.getModelName());
		}
		
		tv2.setText("审批人: "+model.getCheckName());
		
		if("".equals(model.getCheckMemo()) || model.getCheckMemo()==null){
			tv3.setText("审批意见: ");
		}else{
			tv3.setText("审批意见: "+model.getCheckMemo());
		}
		
		// The reply line appears only when reMemo has text.
		if("".equals(model.getReMemo()) || model.getReMemo()==null){
			tv4.setVisibility(View.GONE);
		}else{
			tv4.setText("回复意见: "+model.getReMemo());
			tv4.setVisibility(View.VISIBLE);
		}
		
		// Opens AuditDetail with isAll true plus this row's checkEnname, idCheckList and isMe, so
		// the detail screen can target one audit step.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AuditFlow.this,AuditDetail.class)
				.putExtra("id", id)
				.putExtra("isAll", true)
				.putExtra("checkEnname", model.getCheckEnname())
				.putExtra("idCheckList", model.getIdCheckList())
				.putExtra("isme", model.getIsMe())
				);
			}
		});
		
		return view;
	}
	
	
	/**
	 * Posts the order id with isInfo "true" to the inter_getauditflow endpoint. The reply reaches
	 * handler case 1, or case 9 if it is empty, not an object, or the request throws.
	 */
	private void getData(){
		if (Ap.isNetworkConnected()) {
			waitingDialog = new WaitingDialog(this);
			waitingDialog.show();

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataserviceurl)+ getString(R.string.inter_getauditflow);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", id);
						params.put("isInfo", "true");
						String strResult = Ap.submitPostData(strUrlPath,params, true);
						
						Log.e("getData", "strResult========" + strResult);
						// The same acceptance test as in ding: the reply must be non-empty and
						// start with "{".
						if (!"".equals(strResult)&& strResult != null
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
						
						Log.e("getData", "sendFeedback 异常=="+ e.getLocalizedMessage());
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
	 * Turns each array element into an OrderFlowModel. The ten getString keys are required, and
	 * dingStatus is optional. An exception stops the loop, keeps the models already added and is
	 * only logged, so the handler still shows a partial group.
	 */
	private void getList(String which,JSONArray ja){
		try{
			for(int i=0;i<ja.length();i++){
				JSONObject obj=ja.getJSONObject(i);
				OrderFlowModel mo=new OrderFlowModel();
				mo.setCheckCode(obj.getString("checkCode"));
				mo.setCheckEnname(obj.getString("checkEnname"));
				mo.setCheckMemo(obj.getString("checkMemo"));
				mo.setCheckName(obj.getString("checkName"));
				mo.setDate(obj.getString("date"));
				mo.setIdCheckList(obj.getString("idCheckList"));
				mo.setModelName(obj.getString("modelName"));
				mo.setReMemo(obj.getString("reMemo"));
				mo.setTime(obj.getString("time"));
				mo.setIsMe(obj.getString("isMe"));
				if(obj.has("dingStatus")){
					mo.setDingStatus(obj.getString("dingStatus"));
				}
				
				// which selects the target list; an unknown key drops the model.
				if("10".equals(which)){
					list1.add(mo);
				}else if("20".equals(which)){
					list2.add(mo);
				}else if("30".equals(which)){
					list3.add(mo);
				}else if("40".equals(which)){
					list4.add(mo);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			Log.e("AuditFlow","getList JSONException======"+e.getMessage());
			
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("AuditFlow","getList Exception======"+e.getMessage());
		}
	}
	
	/**
	 * Binds the layout views and wires the back button and the all_tv link. The group containers
	 * and the contract entry are filled later by the handler.
	 */
	private void initView(){
		im_titlebar_left=(ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ll1=(LinearLayout) findViewById(R.id.ll1);
		ll2=(LinearLayout) findViewById(R.id.ll2);
		ll3=(LinearLayout) findViewById(R.id.ll3);
		ll4=(LinearLayout) findViewById(R.id.ll4);
		
		name_tv=(TextView) findViewById(R.id.name_tv);
		idcard_tv=(TextView) findViewById(R.id.idcard_tv);
		orderid_tv=(TextView) findViewById(R.id.orderid_tv);
		date_tv=(TextView) findViewById(R.id.date_tv);
		
		bigdata_ll=(LinearLayout) findViewById(R.id.bigdata_ll);
		
		all_tv=(TextView) findViewById(R.id.all_tv);
		// Opens AuditDetail for the whole order, without the row-specific extras that CreateItem
		// adds.
		all_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AuditFlow.this,AuditDetail.class)
				.putExtra("id", id)
				.putExtra("isAll", true));
			}
		});
		
		contract_ll=(LinearLayout) findViewById(R.id.contract_ll);
		contract_iv=(ImageView) findViewById(R.id.contract_iv);
		contract_tv=(TextView) findViewById(R.id.contract_tv);
	}//initView
	
	/**
	 * getStringExtra returns null when the Intent has no "id" extra, and that null replaces the
	 * field's empty default.
	 */
	private void getIntentParams() {

		id = getIntent().getStringExtra("id");
	}
	
}
