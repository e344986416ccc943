/*
 * Searches orders by the text in search_et and shows them in a paged list with pull-to-refresh and
 * load-more. A search or refresh resets paging and calls searchOrder(0), while a load-more calls
 * searchOrder(1). searchOrder posts the query on a background thread and hands the raw response to
 * MessageHandler on the main looper, using code 0, 1, or 9 for failure. The handler parses the
 * response through getDatalist, replaces or appends to the list it shares with the adapter,
 * advances pageCode and refreshes the view. Tapping a row opens a different screen depending on
 * the record's status string.
 */
package com.elrania.audit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.customview.AutoListView;
import com.elrania.audit.model.MyApplyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索
 * 
 */
public class SearchActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Bound to the main looper at the end of onCreate; worker threads started by searchOrder post
	 * through it, so list and view changes happen on the UI thread.
	 */
	private Handler messageHandler;
	private AutoListView lstv;
	/**
	 * The adapter holds this same instance, and MessageHandler changes it only through clear and
	 * addAll; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<MyApplyModel> list = new ArrayList<MyApplyModel>();
	private ListViewAdapter adapter;
	/**
	 * Sent as pageNo. onRefresh sets it to 0, a refresh result sets it to 1, and each loaded page
	 * adds one. For example, a refresh fetches page 0 and leaves 1, the next load fetches page 1
	 * and leaves 2.
	 */
	private int pageCode = 0;
	WaitingDialog waitingDialog;
	ImageButton im_titlebar_left;
	EditText search_et;
	TextView search_tv;
	TextView nodata_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchactivity);
		waitingDialog = new WaitingDialog(SearchActivity.this);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_et = (EditText) findViewById(R.id.search_et);

		// The keyboard's search action takes the same path as tapping search_tv, and an empty
		// field only shows a toast. Returning false leaves the event unconsumed.
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (search_et.length() > 0) {
						hideInput();
						onRefresh();
					} else {
						AppToast.show("请输入搜索条件");
					}

				}
				return false;
			}
		});
		search_tv = (TextView) findViewById(R.id.search_tv);
		search_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (search_et.length() > 0) {
					hideInput();
					onRefresh();
				} else {
					AppToast.show("请输入搜索条件");
				}
			}
		});
		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		lstv = (AutoListView) findViewById(R.id.lstv);
		adapter = new ListViewAdapter(this, list);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		// Routes by status string. "7" opens the report web view at the record's htmlPath, "1" or
		// "2" opens the audit detail with timeline and flow flags plus the status, and any other
		// value opens the flow screen with only the id.
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyApplyModel model = (MyApplyModel) lstv.getItemAtPosition(position);
				if ("7".equals(model.getStatus())) {
					startActivity(new Intent(SearchActivity.this, WebViewActivity.class).
							putExtra("title", "大数据报告")
							.putExtra("url", model.getHtmlPath())
							.putExtra("isAudit", true)
							.putExtra("id", model.getId())
							.putExtra("idCheckList", model.getIdCheckList()));
				} else if ("1".equals(model.getStatus()) || "2".equals(model.getStatus())) {
					startActivity(new Intent(SearchActivity.this, AuditDetail.class)
							.putExtra("id", model.getId())
							.putExtra("isTimeLine", true)
							.putExtra("isFlow", true)
							.putExtra("idCheckList", model.getIdCheckList())
							.putExtra("status", model.getStatus()));
				} else {
					startActivity(new Intent(SearchActivity.this, AuditFlow.class).
							putExtra("id", model.getId()));
				}
			}
		});
		// Puts the list in an idle, empty state before any search has run.
		lstv.onLoadComplete();
		lstv.setResultSize(0);
		adapter.notifyDataSetChanged();

		// Searches start only from user actions, so this handler exists before any worker thread
		// posts to it.
		Looper mainLooper = Looper.getMainLooper();
		messageHandler = new MessageHandler(mainLooper);
	}

	/**
	 * Resets paging so the request asks for the first page; handler case 0 then replaces the list
	 * contents rather than appending.
	 */
	public void onRefresh() {
		pageCode = 0;
		searchOrder(0);
	}

	/**
	 * Requests the page at the current pageCode without resetting it; handler case 1 appends the
	 * result.
	 */
	public void onLoad() {
		searchOrder(1);
	}

	/**
	 * Reads the activity's list on every call, so changes made by MessageHandler appear once
	 * notifyDataSetChanged runs.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private ViewHolder holder;
		private List<MyApplyModel> list;
		private Context context;

		public ListViewAdapter(Context context, List<MyApplyModel> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler reads the model from the position
			// instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row once and caches its child views in a ViewHolder set as the tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.auditlist_item, null);
				holder.type_tv = (TextView) convertView.findViewById(R.id.type_tv);
				holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
				holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.no_tv = (TextView) convertView.findViewById(R.id.no_tv);
				holder.amount_tv = (TextView) convertView.findViewById(R.id.amount_tv);
				holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
				holder.line2 = convertView.findViewById(R.id.line2);
				holder.btn = (TextView) convertView.findViewById(R.id.btn);
				holder.sup_iv = (ImageView) convertView.findViewById(R.id.sup_iv);
				holder.send_tv = (TextView) convertView.findViewById(R.id.send_tv);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row keeps whatever an earlier status wrote, so each branch below sets
			// every view it touches. For example, no_tv hidden for a status "7" row is made
			// visible again in the other branch.
			holder.send_tv.setText("报送机构：" + list.get(position).getNameOffice());
			holder.name_tv.setText("借款人：" + list.get(position).getName());
			// Status "7" rows appear as big-data approvals, showing ID number and mobile in place
			// of order number, amount and date.
			if ("7".equals(list.get(position).getStatus())) {
				holder.type_tv.setText("大数据审批");
				holder.no_tv.setVisibility(View.GONE);
				holder.amount_tv.setText("身份证号：" + list.get(position).getIdNo());
				holder.date_tv.setText("手机号：" + list.get(position).getMobile());
				holder.status_tv.setText("待审批");
				holder.status_tv.setTextColor(getResources().getColor(R.color.deep_orange));
				holder.line2.setBackgroundColor(getResources().getColor(R.color.white));
				holder.btn.setBackground(getResources().getDrawable(R.drawable.item_bluebtn));
				holder.btn.setText("开始审批");
				holder.btn.setTextColor(getResources().getColor(R.color.white));
				holder.sup_iv.setVisibility(View.GONE);
			} else {
				// Only loansType "1" gets the new-car label; any other value, including null, gets
				// the mortgage label.
				if ("1".equals(list.get(position).getLoansType())) {
					holder.type_tv.setText("新车贷款");
				} else {
					holder.type_tv.setText("车辆抵押贷款");
				}
				holder.no_tv.setVisibility(View.VISIBLE);
				holder.no_tv.setText("编号：" + list.get(position).getOrderNo());
				holder.amount_tv.setText("贷款金额：" + Ap.formatMoney(list.get(position).getLoansMoney()));
				holder.date_tv.setText("申请时间：" + list.get(position).getSubmitDate());
				String status = list.get(position).getStatus();
				if ("1".equals(status)) {
					holder.status_tv.setText("待审批");
					holder.status_tv.setTextColor(getResources().getColor(R.color.deep_orange));
					holder.line2.setBackgroundColor(getResources().getColor(R.color.white));
					holder.btn.setBackground(getResources().getDrawable(R.drawable.item_bluebtn));
					holder.btn.setText("开始审批");
					holder.btn.setTextColor(getResources().getColor(R.color.white));
					holder.sup_iv.setVisibility(View.GONE);
				} else if ("2".equals(status)) {
					holder.status_tv.setText("待重审");
					holder.status_tv.setTextColor(getResources().getColor(R.color.deep_orange));
					holder.line2.setBackgroundColor(getResources().getColor(R.color.white));
					holder.btn.setBackground(getResources().getDrawable(R.drawable.item_bluebtn));
					holder.btn.setText("开始审批");
					holder.btn.setTextColor(getResources().getColor(R.color.white));
					holder.sup_iv.setVisibility(View.VISIBLE);
				} else if ("3".equals(status)) {
					holder.status_tv.setText("等待其他人审批");
					holder.status_tv.setTextColor(getResources().getColor(R.color.button_green));
					holder.line2.setBackgroundColor(getResources().getColor(R.color.button_green));
					holder.btn.setBackgroundColor(getResources().getColor(R.color.transparent));
					holder.btn.setText("审批中");
					holder.btn.setTextColor(getResources().getColor(R.color.button_green));
					holder.sup_iv.setVisibility(View.GONE);
				} else if ("4".equals(status)) {
					holder.status_tv.setText("等待提交人补充");
					holder.status_tv.setTextColor(getResources().getColor(R.color.deep_orange));
					holder.line2.setBackgroundColor(getResources().getColor(R.color.deep_orange));
					holder.btn.setBackgroundColor(getResources().getColor(R.color.transparent));
					holder.btn.setText("待补充");
					holder.btn.setTextColor(getResources().getColor(R.color.deep_orange));
					holder.sup_iv.setVisibility(View.GONE);
				} else if ("5".equals(status)) {
					// A hasContract of "0" means the contract is uploaded, and any other value
					// means it is not.
					if ("0".equals(list.get(position).getHasContract())) {
						holder.status_tv.setText("已上传合同");
						holder.status_tv.setTextColor(context.getResources().getColor(R.color.button_green));
					} else {
						holder.status_tv.setText("未上传合同");
						holder.status_tv.setTextColor(context.getResources().getColor(R.color.deep_orange));
					}
					holder.line2.setBackgroundColor(getResources().getColor(R.color.button_green));
					holder.btn.setBackgroundColor(getResources().getColor(R.color.transparent));
					holder.btn.setText("已通过");
					holder.btn.setTextColor(getResources().getColor(R.color.button_green));
					holder.sup_iv.setVisibility(View.GONE);
				} else if ("6".equals(status)) {
					holder.status_tv.setText("材料未通过审批");
					holder.status_tv.setTextColor(getResources().getColor(R.color.deep_orange));
					holder.line2.setBackgroundColor(getResources().getColor(R.color.deep_orange));
					holder.btn.setBackgroundColor(getResources().getColor(R.color.transparent));
					holder.btn.setText("未通过");
					holder.btn.setTextColor(getResources().getColor(R.color.deep_orange));
					holder.sup_iv.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TextView status_tv;
			View line2;
			TextView btn;
			TextView name_tv;
			TextView type_tv;
			TextView no_tv;
			TextView amount_tv;
			TextView date_tv;
			ImageView sup_iv;
			TextView send_tv;
		}
	}

	/**
	 * Applies results on the main looper. what 0 is a fresh search, 1 is a next page, and 9 is a
	 * network or response failure.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					try {
						// getDatalist returns an empty list after any parse error or non-success
						// code, so such a response clears the list and shows the no-data text.
						List<MyApplyModel> resultlist = getDatalist(msg.obj.toString());
						lstv.onRefreshComplete();
						list.clear();
						list.addAll(resultlist);
						// The refresh fetched page 0, so the next load asks for page 1.
						pageCode = 1;
						if (resultlist.size() > 0) {
							lstv.setVisibility(View.VISIBLE);
							nodata_tv.setVisibility(View.GONE);
						} else {
							// The list stays visible even when empty, with the no-data text shown
							// as well.
							lstv.setVisibility(View.VISIBLE);
							nodata_tv.setVisibility(View.VISIBLE);
						}
						lstv.setResultSize(resultlist.size());
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				case 1: {
					try {
						List<MyApplyModel> resultlist = getDatalist(msg.obj.toString());
						lstv.onLoadComplete();
						// Appended as received, so a record the server sends on two pages appears
						// twice.
						list.addAll(resultlist);
						pageCode++;
						lstv.setResultSize(resultlist.size());
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				case 9: {
					// A failure can end either a refresh or a load, so both completion calls are
					// made.
					lstv.onRefreshComplete();
					lstv.onLoadComplete();
					AppToast.show(getString(R.string.backdataerror));
				}
				break;
			}
		}
	}

	/**
	 * Parses a response shaped as ret, message and result.records into models. Success means ret
	 * equals Ap.SuccessCode as a string; otherwise the server message is toasted, or the generic
	 * error when it is blank. A JSON error, such as any record lacking a required key, toasts the
	 * generic error and returns the records parsed before it. Every record key except hasContract
	 * is required. Runs on the main thread through MessageHandler, so the toasts are shown from
	 * the UI thread.
	 */
	private List<MyApplyModel> getDatalist(String resultstr) {
		List<MyApplyModel> result = new ArrayList<MyApplyModel>();
		try {
			JSONObject rootObj = new JSONObject(resultstr);
			String code = rootObj.getString("ret");
			String mess = rootObj.getString("message");
			// getString turns a numeric ret into text, so the check matches whether the server
			// sends the code as a number or a string.
			if (code.equals(String.valueOf(Ap.SuccessCode))) {
				result.clear();
				JSONArray listja = rootObj.getJSONObject("result").getJSONArray("records");
				for (int i = 0; i < listja.length(); i++) {
					MyApplyModel model = new MyApplyModel();
					JSONObject obj = listja.getJSONObject(i);
					model.setLoansType(obj.getString("loansType"));
					model.setOrderNo(obj.getString("orderNo"));
					model.setMonth(obj.getString("month"));
					model.setName(obj.getString("name"));
					model.setLoansMoney(obj.getString("loansMoney"));
					model.setId(obj.getString("id"));
					model.setConsumeType(obj.getString("consumeType"));
					model.setCreateDate(obj.getString("createDate"));
					model.setCirculationStates(obj.getString("circulationStates"));
					model.setStatus(obj.getString("status"));
					model.setNameUser(obj.getString("nameUser"));
					model.setNameOffice(obj.getString("nameOffice"));
					model.setIdNo(obj.getString("idNo"));
					model.setMobile(obj.getString("mobile"));
					model.setHtmlPath(obj.getString("htmlPath"));
					model.setIdCheckList(obj.getString("idCheckList"));
					model.setSubmitDate(obj.getString("submitDate"));
					// hasContract is optional; when the key is absent, the model's field is left
					// unset.
					if (obj.has("hasContract")) {
						model.setHasContract(obj.getString("hasContract"));
					}
					result.add(model);
				}
			} else {
				if (mess != null && !"".equals(mess)) {
					AppToast.show(mess);
				} else {
					AppToast.show(getString(R.string.backdataerror));
				}
			}
		} catch (Exception e) {
			AppToast.show(getString(R.string.backdataerror));
		}
		return result;
	}

	/**
	 * Sends the search request off the main thread and hands the result back through
	 * messageHandler, using the caller's what code on success. Without a network connection it
	 * only shows a toast and sends no message.
	 */
	private void searchOrder(final int what) {
		if (Ap.isNetworkConnected()) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataserviceurl) +
								getString(R.string.inter_searchorder);
						Map<String, String> params = new HashMap<String, String>();
						// search_et and pageCode are read when the worker thread runs, so the
						// request uses their values at that moment, not at the call.
						params.put("name", search_et.getText().toString());
						params.put("pageNo", String.valueOf(pageCode));
						params.put("pageSize", "20");
						String strResult = Ap.submitPostData(strUrlPath, params, true);
						Log.e("searchOrder", "strResult========" + strResult);
						// An empty, null or non-object response becomes message 9. "".equals(null)
						// is false, so a null result still reaches the null check.
						if ("".equals(strResult) || strResult == null
								|| !strResult.startsWith("{")) {
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = what;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("searchOrder", "searchOrder 异常==" + e.getLocalizedMessage());
						// Any exception, including one from submitPostData, is also reported as
						// message 9.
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

	// 隐藏输入键盘
	protected void hideInput() {
		try {
			// Uses the decor view's window token to hide the keyboard. If the decor view does not
			// exist yet, nothing happens, and any exception is only printed.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = getWindow().peekDecorView();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
