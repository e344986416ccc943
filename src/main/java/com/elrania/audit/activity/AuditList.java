/*
 * Shows a paged list of applications fetched from the server for one loan type and one of four
 * tabs, and opens a detail screen for a tapped row. onCreate reads the intent extras, builds the
 * views, creates a main-thread handler and starts a refresh. getData posts the request on a worker
 * thread and sends the raw reply to MessageHandler as message 0 (replace the list), 1 (append) or
 * 9 (failure). MessageHandler parses the reply with getDatalist and updates the list that the
 * activity and ListViewAdapter share, the page counter and the list view's loading state. The
 * adapter draws each row from its status, and item clicks pick one of three screens by status.
 */
package com.elrania.audit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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

public class AuditList extends BaseActivity
        implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    /**
     * Both are filled from intent extras before the views are built; title goes on the title bar
     * and type is sent as the loansType request parameter.
     */
    private String title = "", type = "";
    /**
     * The adapter is given this same List instance, so the handler's clear and addAll followed by
     * notifyDataSetChanged is what changes the rows. Only the main-thread handler changes it.
     */
    private List<MyApplyModel> list = new ArrayList<MyApplyModel>();
    private ListViewAdapter adapter;
    /**
     * Page number sent as pageNo. onRefresh resets it to 0, a refresh result sets it to 1, and
     * each load result adds one. Example: a refresh sends pageNo 0 and leaves 1, the next load
     * sends 1 and leaves 2.
     */
    private int pageCode = 0;

    ImageButton im_titlebar_left;
    TextView title_tv, nodata_tv;
    TextView tab1, tab2, tab3, tab4;
    View line1, line2, line3, line4;
    ImageView search_iv;
    /**
     * Selected tab, "1" to "4", sent as the type request parameter; the list starts on tab "1".
     */
    private String tab = "1";

    private AutoListView lstv;

    /**
     * Built in onCreate on the main looper; the worker thread in getData posts to it, so it must
     * exist before the first request.
     */
    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntentParams();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auditlist);
        initView();

        Looper looper = Looper.getMainLooper();
        messageHandler = new AuditList.MessageHandler(looper);
        // First load, issued only after both the views and the handler exist.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageCode = 0;
        getData(0);
    }

    @Override
    public void onLoad() {
        getData(1);
    }

    /**
     * Turns a reply into models. The reply must have "ret" and "message"; "ret" is compared as
     * text with Ap.SuccessCode, and only then is result.records read, one MyApplyModel per record.
     * A non-success ret shows the server message as a toast and returns an empty list. getString
     * throws on any missing key, and the catch shows a toast and returns the records added before
     * the failure, so one incomplete record ends parsing at that point.
     */
    private List<MyApplyModel> getDatalist(String resultstr) {

        List<MyApplyModel> result = new ArrayList<MyApplyModel>();

        try {
            JSONObject rootObj = new JSONObject(resultstr);
            String code = rootObj.getString("ret");
            String mess = rootObj.getString("message");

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
                    model.setInterviewName(obj.getString("interviewName"));
                    model.setNameOffice(obj.getString("nameOffice"));

                    model.setIdNo(obj.getString("idNo"));
                    model.setMobile(obj.getString("mobile"));

                    model.setHtmlPath(obj.getString("htmlPath"));
                    model.setIdCheckList(obj.getString("idCheckList"));
                    model.setSubmitDate(obj.getString("submitDate"));

                    // hasContract is the only optional field; when absent the model's value is
                    // left unset, and getView then treats the row as having no contract.
                    if (obj.has("hasContract")) {
                        model.setHasContract(obj.getString("hasContract")); // 0已传合同，1未传合同
                    }

                    result.add(model);

                }
            } else {
                // An empty or null server message falls back to the generic data-error text.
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
     * what is 0 for refresh or 1 for load and becomes the Message.what the handler switches on.
     * With no network the request is skipped and only a toast is shown; no message is posted.
     */
    private void getData(final int what) {
        if (Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl)
                                + getString(R.string.inter_getapplies_new);
                        Map<String, String> params = new HashMap<String, String>();

                        // pageCode and tab are read on the worker thread when it runs, so the
                        // values used are the ones current at that moment.
                        params.put("pageNo", pageCode + "");
                        params.put("pageSize", "20");
                        params.put("loansType", type);
                        params.put("type", tab);

                        String strResult = Ap.submitPostData(strUrlPath, params, true);

                        Log.e("getData", "strResult========" + strResult);

                        // Only a non-empty reply starting with "{" is passed on to be parsed;
                        // anything else is reported as failure code 9.
                        if (!"".equals(strResult)
                                && strResult != null
                                && strResult.startsWith("{")) {
                            Message message = Message.obtain();
                            message.what = what;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("getData", "initData 异常==" + e.getLocalizedMessage());

                        // Any exception during the request is also reported as code 9, so the
                        // handler can end the loading indicators.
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
     * Binds the title bar, tabs, search icon and list. The list registers this activity for
     * refresh and load-more, which routes its gestures into onRefresh and onLoad.
     */
    private void initView() {

        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);

        nodata_tv = (TextView) findViewById(R.id.nodata_tv);

        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab3 = (TextView) findViewById(R.id.tab3);
        tab4 = (TextView) findViewById(R.id.tab4);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);

        // All four tabs share one listener that switches on the view id.
        tab1.setOnClickListener(listener);
        tab2.setOnClickListener(listener);
        tab3.setOnClickListener(listener);
        tab4.setOnClickListener(listener);

        search_iv = (ImageView) findViewById(R.id.search_iv);
        search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AuditList.this, SearchActivity.class));
            }
        });

        lstv = (AutoListView) findViewById(R.id.lstv);
        adapter = new ListViewAdapter(this, list);
        lstv.setAdapter(adapter);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);

        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Reads the row through the list view rather than from list, because ListView
                // positions count any header rows.
                MyApplyModel model = (MyApplyModel) lstv.getItemAtPosition(position);

                // Status "7" opens the web report at htmlPath with isAudit set. Status "1" or "2"
                // opens AuditDetail with the timeline and flow flags and the status. Any other
                // status opens AuditFlow with only the id.
                if ("7".equals(model.getStatus())) { // 大数据审批
                    startActivity(new Intent(AuditList.this, WebViewActivity.class)
                            .putExtra("title", "大数据报告")
                            .putExtra("url", model.getHtmlPath())
                            .putExtra("isAudit", true).putExtra("id", model.getId())
                            .putExtra("idCheckList", model.getIdCheckList()));
                } else if ("1".equals(model.getStatus()) || "2".equals(model.getStatus()))
                {
                    startActivity(new Intent(AuditList.this, AuditDetail.class)
                            .putExtra("id", model.getId())
                            .putExtra("isTimeLine", true)
                            .putExtra("isFlow", true)
                            .putExtra("idCheckList", model.getIdCheckList())
                            .putExtra("status", model.getStatus()));
                } else {
                    startActivity(new Intent(AuditList.this, AuditFlow.class).putExtra("id", model.getId()));
                }
            }
        });
    }

    /**
     * Selected: blue text and a visible underline. Unselected: dark text and an INVISIBLE
     * underline, which keeps its space so the tab row does not shift. setTab2 to setTab4 follow
     * the same pattern.
     */
    private void setTab1(boolean isSet) {
        if (isSet) {
            tab1.setTextColor(getResources().getColor(R.color.blue_general));
            line1.setVisibility(View.VISIBLE);
        } else {
            tab1.setTextColor(getResources().getColor(R.color.dark_general));
            line1.setVisibility(View.INVISIBLE);
        }
    }

    private void setTab2(boolean isSet) {
        if (isSet) {
            tab2.setTextColor(getResources().getColor(R.color.blue_general));
            line2.setVisibility(View.VISIBLE);
        } else {
            tab2.setTextColor(getResources().getColor(R.color.dark_general));
            line2.setVisibility(View.INVISIBLE);
        }
    }

    private void setTab3(boolean isSet) {
        if (isSet) {
            tab3.setTextColor(getResources().getColor(R.color.blue_general));
            line3.setVisibility(View.VISIBLE);
        } else {
            tab3.setTextColor(getResources().getColor(R.color.dark_general));
            line3.setVisibility(View.INVISIBLE);
        }
    }

    private void setTab4(boolean isSet) {
        if (isSet) {
            tab4.setTextColor(getResources().getColor(R.color.blue_general));
            line4.setVisibility(View.VISIBLE);
        } else {
            tab4.setTextColor(getResources().getColor(R.color.dark_general));
            line4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each tab stores its code, highlights itself and clears the other three, then refreshes from
     * page 0 so the list shows only the new tab's first page.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab1:
                    tab = "1";
                    setTab1(true);
                    setTab2(false);
                    setTab3(false);
                    setTab4(false);
                    onRefresh();
                    break;

                case R.id.tab2:
                    tab = "2";
                    setTab1(false);
                    setTab2(true);
                    setTab3(false);
                    setTab4(false);
                    onRefresh();
                    break;

                case R.id.tab3:
                    tab = "3";
                    setTab1(false);
                    setTab2(false);
                    setTab3(true);
                    setTab4(false);
                    onRefresh();
                    break;

                case R.id.tab4:
                    tab = "4";
                    setTab1(false);
                    setTab2(false);
                    setTab3(false);
                    setTab4(true);
                    onRefresh();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * getStringExtra returns null for an extra the starting intent did not set.
     */
    private void getIntentParams() {
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
    }

    /**
     * Applies the list results on the main thread.
     */
    class MessageHandler extends Handler {
        /**
         * Bound to the main looper, so handleMessage updates views and the shared list on the UI
         * thread, and getDatalist's toasts are shown from there too.
         */
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refresh result: ends the pull indicator, replaces the rows and sets the next
                // page to 1. An empty page keeps the list visible and also shows the no-data text.
                // setResultSize gets this page's row count.
                case 0:
                    try {
                        List<MyApplyModel> resultlist = getDatalist(msg.obj.toString());
                        lstv.onRefreshComplete();

                        list.clear();
                        list.addAll(resultlist);
                        pageCode = 1;

                        if (resultlist.size() > 0) {
                            lstv.setVisibility(View.VISIBLE);
                            nodata_tv.setVisibility(View.GONE);
                        } else {
                            lstv.setVisibility(View.VISIBLE);
                            nodata_tv.setVisibility(View.VISIBLE);
                        }
                        lstv.setResultSize(resultlist.size());
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Load-more result: appends rows and advances pageCode even when the page came
                // back empty or failed to parse. Example: with pageCode 2, a load returning 0 rows
                // still leaves it at 3.
                case 1:
                    try {
                        List<MyApplyModel> resultlist = getDatalist(msg.obj.toString());
                        lstv.onLoadComplete();
                        list.addAll(resultlist);
                        pageCode++;
                        lstv.setResultSize(resultlist.size());
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The failure code does not say which request failed, so both the refresh and load
                // indicators are ended; the list and pageCode stay as they were.
                case 9:
                    lstv.onRefreshComplete();
                    lstv.onLoadComplete();
                    AppToast.show(getString(R.string.backdataerror));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Ap.isAuditRefresh is a shared flag. It is cleared before refreshing, so each time it is set
     * this list reloads once on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(Ap.isAuditRefresh){
            Ap.isAuditRefresh = false;
            onRefresh();
        }
    }

    /**
     * Holds the activity's list by reference, so it always reflects the handler's latest changes.
     */
    public class ListViewAdapter extends BaseAdapter {

        private List<MyApplyModel> list;
        private Context context;
        /**
         * A single holder field that each getView call sets, either new or from the recycled
         * view's tag, before using it.
         */
        private ViewHolder holder;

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
            return 0;
        }

        @Override
        public View getView(final int position, View converView, ViewGroup parent) {

            // A new row is inflated and its views are looked up once, then stored as the tag. A
            // recycled row reuses its tag, which is why every branch below must reset what the row
            // it last showed could have changed.
            if (converView == null) {
                holder = new ViewHolder();

                converView = LayoutInflater.from(context).inflate(R.layout.auditlist_item,
                        null);

                holder.type_tv = (TextView) converView.findViewById(R.id.type_tv);
                holder.status_tv = (TextView) converView.findViewById(R.id.status_tv);
                holder.name_tv = (TextView) converView.findViewById(R.id.name_tv);
                holder.no_tv = (TextView) converView.findViewById(R.id.no_tv);
                holder.amount_tv = (TextView) converView.findViewById(R.id.amount_tv);
                holder.date_tv = (TextView) converView.findViewById(R.id.date_tv);
                holder.line2 = converView.findViewById(R.id.line2);
                holder.btn = (TextView) converView.findViewById(R.id.btn);
                holder.sup_iv = (ImageView) converView.findViewById(R.id.sup_iv);
                holder.send_tv = (TextView) converView.findViewById(R.id.send_tv);
                holder.shenpiren_tv = (TextView) converView.findViewById(R.id.shenpiren_tv);

                converView.setTag(holder);
            } else {
                holder = (ViewHolder) converView.getTag();
            }

            holder.send_tv.setText("报送机构：" + list.get(position).getNameOffice());
            holder.name_tv.setText("借款人：" + list.get(position).getName());
            // Hidden by default because only a status "5" row with an interviewer name shows it
            // again.
            holder.shenpiren_tv.setVisibility(View.GONE);

            // A status "7" row has no order number, so the amount and date fields are reused for
            // the ID number and mobile number.
            if ("7".equals(list.get(position).getStatus())) { // 大数据审批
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
                // The type label depends on loansType: "1" picks one of three labels by
                // consumeType "3", "1" or other, and any other loansType picks one of three labels
                // by consumeType "1", "2" or other.
                if ("1".equals(list.get(position).getLoansType())) {
                    if ("3".equals(list.get(position).getConsumeType())) {
                        holder.type_tv.setText("新车信用卡贷款");
                    } else if ("1".equals(list.get(position).getConsumeType())) {
                        holder.type_tv.setText("新车消费贷款");
                    } else {
                        holder.type_tv.setText("新车贷款");
                    }
                } else {
                    if ("1".equals(list.get(position).getConsumeType())) {
                        holder.type_tv.setText("车辆消费贷款");
                    } else if ("2".equals(list.get(position).getConsumeType())) {
                        holder.type_tv.setText("车辆抵押贷款");
                    } else {
                        holder.type_tv.setText("车辆信用卡贷款");
                    }
                }

                // Shown again here because a recycled row may have hidden it for status "7".
                holder.no_tv.setVisibility(View.VISIBLE);
                holder.no_tv.setText("编号：" + list.get(position).getOrderNo());

                holder.amount_tv.setText("贷款金额："
                        + Ap.formatMoney(list.get(position).getLoansMoney()));

                holder.date_tv.setText("申请时间：" + list.get(position).getSubmitDate());

                // Statuses "1" to "6" each set the status text and colour, separator colour,
                // button look and supplement icon. Statuses "1" and "2" get a filled blue button
                // and the others a transparent one.
                String status = list.get(position).getStatus();
                if ("1".equals(status)) {
                    holder.status_tv.setText("待审批");
                    holder.status_tv.setTextColor(getResources().getColor(R.color.deep_orange));
                    holder.line2.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.btn.setBackground(getResources().getDrawable(
                            R.drawable.item_bluebtn));
                    holder.btn.setText("开始审批");
                    holder.btn.setTextColor(getResources().getColor(R.color.white));
                    holder.sup_iv.setVisibility(View.GONE);
                } else if ("2".equals(status)) {
                    holder.status_tv.setText("待重审");
                    holder.status_tv.setTextColor(getResources().getColor(R.color.deep_orange));
                    holder.line2.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.btn.setBackground(getResources().getDrawable(
                            R.drawable.item_bluebtn));
                    holder.btn.setText("开始审批");
                    holder.btn.setTextColor(getResources().getColor(R.color.white));
                    // The supplement icon is visible only for status "2".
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
                    // Only hasContract "0" counts as uploaded, shown in green. Any other value, or
                    // none, shows the not-uploaded text in orange.
                    if ("0".equals(list.get(position).getHasContract())) {
                        holder.status_tv.setText("已上传合同");
                        holder.status_tv.setTextColor(context.getResources().getColor(R.color.button_green));
                    } else {
                        holder.status_tv.setText("未上传合同");
                        holder.status_tv.setTextColor(context.getResources().getColor(R.color.deep_orange));
                    }

                    // The interviewer line appears only for a non-null, non-empty name; otherwise
                    // it is hidden again for this recycled row.
                    if (list.get(position).getInterviewName() != null) {
                        if (!"".equals(list.get(position).getInterviewName())) {
                            holder.shenpiren_tv.setVisibility(View.VISIBLE);
                            holder.shenpiren_tv.setText("客户经理：" + list.get(position).getInterviewName());
                        } else {
                            holder.shenpiren_tv.setVisibility(View.GONE);
                        }
                    } else {
                        holder.shenpiren_tv.setVisibility(View.GONE);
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

            return converView;
        }

        /**
         * Caches one row's child views so getView skips findViewById on recycled rows.
         */
        private class ViewHolder {
            TextView send_tv; // 报送机构
            TextView type_tv; // 申请类型
            TextView status_tv; // 申请单状态
            TextView name_tv; // 借款人姓名
            TextView no_tv; // 申请单编号
            TextView amount_tv; // 贷款金额
            TextView date_tv; // 申请时间
            TextView btn; // 状态按钮（文字）
            View line2; // 分隔线
            TextView shenpiren_tv; // 客户经理
            ImageView sup_iv; // 补件
        }
    }

}
