/*
 * Lists interview records from a paged server query, with pull-to-refresh, load-more and a name
 * search. getData posts the query on a worker thread. The reply goes as a Message to a handler on
 * the main looper. There, getDatalist parses the JSON and the shared list and pageCode are updated
 * before the adapter is notified. Tapping a row or its button opens the detail screen for that
 * record's id. A static refresh flag in Ap, checked in onResume, lets other screens ask for a
 * reload.
 */
package com.elrania.audit.activity;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.customview.AutoListView;
import com.elrania.audit.customview.ClearET;
import com.elrania.audit.model.MyApplyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterViewActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    /**
     * Backing list shared with the adapter; it is only changed in the main-looper handler.
     */
    List<MyApplyModel> list = new ArrayList<MyApplyModel>();
    ImageButton im_titlebar_left;
    TextView record_tv;
    TextView createnew_tv;
    private Handler messageHandler;
    private ListViewAdapter adapter;
    private AutoListView lstv;
    /**
     * Next page number to request. A refresh resets it to 0, and each successful reply moves it
     * forward.
     */
    private int pageCode = 0;
    ClearET search_et;
    /**
     * Name filter sent with every query; the search action replaces it and then triggers a
     * refresh.
     */
    private String searchStr = "";
    TextView nodata_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interviewactivity);
        initView();
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        // The first load runs as a refresh, so page 0 is requested.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resets paging so the request asks for page 0; the handler then sets pageCode to 1.
        pageCode = 0;
        getData(0);
    }

    @Override
    public void onLoad() {
        // Requests the page held in pageCode. The handler raises pageCode only after the reply
        // arrives, so a second load before then asks for the same page.
        getData(1);
    }

    /**
     * Returns the parsed records when "ret" equals Ap.SuccessCode. Otherwise it shows the server
     * message, or a generic error if that message is empty, and returns an empty list. A missing
     * field in any record throws, shows the generic error and returns only the records parsed
     * before it.
     */
    private List<MyApplyModel> getDatalist(String resultstr) {
        List<MyApplyModel> result = new ArrayList<MyApplyModel>();
        try {
            JSONObject rootObj = new JSONObject(resultstr);
            String code = rootObj.getString("ret");
            String mess = rootObj.getString("message");
            if (code.equals(String.valueOf(Ap.SuccessCode))) {
                result.clear();
                JSONArray ja = rootObj.getJSONObject("result").getJSONArray("records");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.getJSONObject(i);
                    MyApplyModel model = new MyApplyModel();
                    model.setId(obj.getString("id"));
                    model.setOrderNo(obj.getString("orderNo"));
                    model.setName(obj.getString("name"));
                    model.setIdNo(obj.getString("idNo"));
                    model.setChecksucDate(obj.getString("checksucDate"));
                    result.add(model);
                }
            } else {
                if (mess != null && !"".equals(mess))
                    AppToast.show(mess);
                else
                    AppToast.show(getString(R.string.backdataerror));

            }
        } catch (Exception e) {
            AppToast.show(getString(R.string.backdataerror));
        }
        return result;
    }

    /**
     * The argument becomes Message.what: 0 for refresh, 1 for load-more. Any failure is sent as 9,
     * which only ends both loading indicators.
     */
    private void getData(final int what) {
        if (Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl)
                                + getString(R.string.inter_getmianqianlist);
                        Map<String, String> params = new HashMap<>();
                        params.put("name", searchStr);
                        // Read on the worker thread, so the page number is whatever pageCode holds
                        // when the thread runs. Pages are 20 records each.
                        params.put("pageNo", String.valueOf(pageCode));
                        params.put("pageSize", "20");
                        String strResult = Ap.submitPostData(strUrlPath, params, true);
                        Log.e("getData", "strResult length========" + strResult.length());
                        // Only a reply that starts with "{" is passed on for parsing; anything
                        // else is treated as a failure.
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            Message message = Message.obtain();
                            message.what = what;
                            message.obj = strResult;
                            // The handler is bound to the main looper, so parsing and list updates
                            // happen on the UI thread.
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
            // Offline: both indicators are stopped at once, because no reply will arrive to stop
            // them.
            AppToast.show(getString(R.string.plzchecknet));
            lstv.onRefreshComplete();
            lstv.onLoadComplete();
        }
    }

    /**
     * Opens the detail screen with the record id under the extra "id".
     */
    private void jump(String orderId) {
        Intent itDetect = new Intent(this, DetectActivity.class)
                .putExtra("id", orderId);
        startActivity(itDetect);
    }

    private void initView() {
        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        createnew_tv = (TextView) findViewById(R.id.createnew_tv);
        createnew_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(InterViewActivity.this, InterViewCreate.class));
            }
        });
        record_tv = (TextView) findViewById(R.id.record_tv);
        nodata_tv = (TextView) findViewById(R.id.nodata_tv);
        record_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(InterViewActivity.this,
                        InterViewRecord.class));
            }
        });
        lstv = (AutoListView) findViewById(R.id.lstv);
        adapter = new ListViewAdapter(this, list);
        lstv.setAdapter(adapter);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        lstv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resolves the position through the list view, so any header rows it adds are
                // counted; the adapter's own index would not count them.
                MyApplyModel model = (MyApplyModel) lstv.getItemAtPosition(position);
                jump(model.getId());
            }
        });
        search_et = (ClearET) findViewById(R.id.search_et);
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 点击搜索
                    hideInput();
                    // Taken when the search key is pressed; an empty field clears the filter.
                    searchStr = search_et.getText().toString();
                    onRefresh();
                }
                // Returning false leaves the editor action to the default handling as well.
                return false;
            }
        });
    }

    protected void hideInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getWindow().peekDecorView();
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without calling the superclass, so the base back handling in
        // onKeyDown is skipped; other keys go to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter over the shared list passed in from the activity. It holds no copy, so the handler's
     * clear and addAll show up after notifyDataSetChanged.
     */
    private class ListViewAdapter extends BaseAdapter {
        private List<MyApplyModel> list;
        private ViewHolder holder;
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
            // Every row reports id 0; item clicks look up the model by position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is given; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.interview_item, null);
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.idcard_tv = (TextView) convertView
                        .findViewById(R.id.idcard_tv);
                holder.content_tv = (TextView) convertView
                        .findViewById(R.id.content_tv);
                holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
                holder.btn = (Button) convertView.findViewById(R.id.btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name_tv.setText(list.get(position).getName());
            holder.idcard_tv.setText(list.get(position).getIdNo());
            holder.content_tv.setText("订单号: " + list.get(position).getOrderNo());
            holder.date_tv.setText("审批时间: " + list.get(position).getChecksucDate());
            // A new listener is set on every bind, so a recycled row's button opens the record now
            // shown in it.
            holder.btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    jump(list.get(position).getId());
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView name_tv, idcard_tv, content_tv, date_tv;
            Button btn;
        }
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 0 replaces the list with page 0, and 1 appends the next page. 9 only reports the
            // failure and stops the indicators.
            switch (msg.what) {
                case 0:
                    try {
                        List<MyApplyModel> resultlist = getDatalist(msg.obj.toString());
                        lstv.onRefreshComplete();
                        list.clear();
                        list.addAll(resultlist);
                        // The next load-more asks for page 1, right after the page 0 just shown.
                        pageCode = 1;
                        if (resultlist.size() > 0) {
                            lstv.setVisibility(View.VISIBLE);
                            nodata_tv.setVisibility(View.GONE);
                        } else {
                            // The list stays visible when empty, so pull-to-refresh still works
                            // above the "no data" text.
                            lstv.setVisibility(View.VISIBLE);
                            nodata_tv.setVisibility(View.VISIBLE);
                        }
                        // Passes this page's record count to the list view, e.g. 20 for a full
                        // page or fewer on the last one.
                        lstv.setResultSize(resultlist.size());
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        List<MyApplyModel> resultlist = getDatalist(msg.obj.toString());
                        lstv.onLoadComplete();
                        list.addAll(resultlist);
                        // After a refresh, the first load fetches page 1 and leaves pageCode at 2.
                        pageCode++;
                        lstv.setResultSize(resultlist.size());
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    AppToast.show(getString(R.string.backdataerror));
                    lstv.onRefreshComplete();
                    lstv.onLoadComplete();
                    break;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen sets this static flag to ask for a reload. It is cleared after
        // refreshing, so the reload runs once.
        if (Ap.interviewlistRefresh) {
            onRefresh();
            Ap.interviewlistRefresh = false;
        }
    }
}
