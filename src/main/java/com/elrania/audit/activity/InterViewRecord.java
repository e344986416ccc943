/*
 * Shows a paged list of interview records fetched from a server, and lets the user play or
 * re-upload two videos per record. A pull to refresh or a scroll to the end calls getData, which
 * posts the page number and size from a worker thread. It forwards the JSON reply to
 * MessageHandler on the main looper, where getDatalist parses it and the shared list is replaced
 * (what 0) or appended to (what 1). A re-upload button calls sendVideoPath and starts
 * UploadService; a success reply (what 2) and the receiver's delayed message (what 3) both call
 * onRefresh. pageCode is read by the worker threads and changed only in the handler.
 */
package com.elrania.audit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.customview.AutoListView;
import com.elrania.audit.model.InterViewModel;
import com.elrania.audit.service.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both AutoListView listeners so that pulling down calls onRefresh and reaching the end
 * calls onLoad.
 */
public class InterViewRecord extends BaseActivity implements
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    ImageButton im_titlebar_left;
    TextView nodata_tv;
    /**
     * The same instance is handed to ListViewAdapter, so the handler changes it in place and then
     * calls notifyDataSetChanged; reassigning the field would leave the adapter showing the old
     * list.
     */
    List<InterViewModel> list=new ArrayList<InterViewModel>();
    private AutoListView lstv;
    private ListViewAdapter adapter;
    /**
     * Page number sent as pageNo. It is reset to 0 on refresh, set to 1 when the refresh reply
     * arrives, and raised by one after each load. For example, a refresh asks for page 0, and the
     * loads after it ask for pages 1, 2 and 3.
     */
    private int pageCode = 0;
    InterViewRecordReceiver receiver;
    WaitingDialog waitingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interviewrecord);
        waitingDialog=new WaitingDialog(this);
        initView();
        // The handler is bound to the main looper so that handleMessage can touch views even
        // though messages come from worker threads. It must exist before onRefresh starts the
        // first request.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        registerReceiver(receiver, new IntentFilter("com.elrania.audit.activity.InterViewRecord.InterViewRecordReceiver"));
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The reset happens before getData starts its thread, because that thread reads pageCode
        // only when it builds its parameters.
        pageCode = 0;
        getData(0);
    }

    @Override
    public void onLoad() {
        // what 1 makes the handler append rather than replace; the page requested is whatever the
        // last handled reply left in pageCode.
        getData(1);
    }

    /**
     * 获取数据列表
     * @param resultstr 接口返回的JSON字符串
     * @return 面签记录列表
     */
    private List<InterViewModel> getDatalist(String resultstr){
        // Returns an empty list, after showing a toast, when ret is not the success code or when
        // parsing fails. The handler treats this the same as a page with no records.
        List<InterViewModel> result=new ArrayList<InterViewModel>();
        try{
            JSONObject rootObj = new JSONObject(resultstr);
            String code = rootObj.getString("ret");
            String mess=rootObj.getString("message");
            // ret is compared as text, so the reply must carry the code as the same digits as
            // Ap.SuccessCode.
            if (code.equals(String.valueOf(Ap.SuccessCode))) {//请求成功
                result.clear();
                JSONObject resultobj=rootObj.getJSONObject("result");
                JSONArray ja= resultobj.getJSONArray("records");
                for(int i=0;i<ja.length();i++){
                    JSONObject obj=ja.getJSONObject(i);
                    InterViewModel model=new InterViewModel();
                    model.setId(obj.getString("id"));
                    model.setName(obj.getString("name"));
                    model.setIdNo(obj.getString("idNo"));
                    model.setOrderNo(obj.getString("orderNo"));
                    model.setMianqianStatus(obj.getString("mianqianStatus"));
                    model.setCreateDate(obj.getString("createDate"));

                    // These local file paths are what the re-upload buttons check with File.exists
                    // and then send to the server and to UploadService.
                    model.setVideo1Path(obj.getString("mqPath1"));
                    model.setVideo2Path(obj.getString("mqPath2"));                    

                    // These status strings choose each row's button state in getView: "1", "2",
                    // "3" or anything else.
                    model.setMqVideoStatus1(obj.getString("mqVideoStatus1"));
                    model.setMqVideoStatus2(obj.getString("mqVideoStatus2"));

                    // The server sends each video field either as an empty string or as an array
                    // of URLs. The empty string yields an empty list, and an empty list makes a
                    // status "2" button grey and unclickable.
                    List<String> v1list=new ArrayList<String>();
                    if(!"".equals(obj.getString("mianqianVideo1"))){
                        JSONArray v1Ja= obj.getJSONArray("mianqianVideo1");
                        for(int j=0;j<v1Ja.length();j++){
                            v1list.add(v1Ja.get(j).toString());
                        }
                    }
                    model.setVideo1List(v1list);
                    List<String> v2list=new ArrayList<String>();
                    if(!"".equals(obj.getString("mianqianVideo2"))){
                        JSONArray v2Ja= obj.getJSONArray("mianqianVideo2");
                        for(int j=0;j<v2Ja.length();j++){
                            v2list.add(v2Ja.get(j).toString());
                        }
                    }
                    model.setVideo2List(v2list);
                    result.add(model);
                }

            } else {
                if(mess!=null&&!"".equals(mess)){
                    AppToast.show(mess);
                }
                else{
                    AppToast.show(getString(R.string.backdataerror));
                }
            }
        }
        catch (Exception e){
            // Every field is read with a throwing getter, so one record missing a key discards the
            // whole page and the method returns an empty list.
            AppToast.show(getString(R.string.backdataerror));
        }
        return  result;
    }

    /**
     * what is passed through as the message code: 0 for refresh, 1 for load more. With no network,
     * both list indicators are completed at once so that neither spinner keeps running.
     */
    private void getData(final int what){
        if(Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl)
                                + getString(R.string.inter_getmianqianrecord);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("pageNo",String.valueOf(pageCode));
                        // The page size is fixed at 20. The handler passes the count it actually
                        // received to setResultSize.
                        params.put("pageSize","20");
                        String strResult = Ap.submitPostData(strUrlPath,params, true);//提交数据
                        Log.e("getData","strResult length========"+strResult.length());
                        // Only a reply that starts with "{" is forwarded with the caller's code.
                        // Any other reply, and any exception, becomes message 9, which shows the
                        // data-error toast.
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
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
                        Log.e("getData","getData 异常=="+e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();
        }
        else {
            AppToast.show(getString(R.string.plzchecknet));
            lstv.onRefreshComplete();
            lstv.onLoadComplete();
        }
    }

    /**
     * 上传视频路径
     * @param videoCode  1 视频1 2 视频2
     * @param vpath    视频路径
     * @param oid    记录id
     */
    private void sendVideoPath(final int videoCode,final String vpath,final String oid){
        if(Ap.isNetworkConnected()) {
            waitingDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl)
                                + getString(R.string.inter_sendvideopath);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", oid);
                        if(videoCode==1) {
                            params.put("mqVideoStatus1", "1");
                            params.put("mqPath1", vpath);
                        }
                        else{
                            params.put("mqVideoStatus2", "1");
                            params.put("mqPath2", vpath);
                        }
                        String strResult = Ap.submitPostData(strUrlPath, params, true);//提交数据
                        Log.e("sendVideoPath", "strResult========" + strResult);
                        // The dialog is dismissed on both the success path and the exception path
                        // before the message is posted, so it does not stay on screen after the
                        // request ends.
                        waitingDialog.dismiss();
                        Message message = Message.obtain();
                        // The reply goes to case 2 whatever it contains; that case refreshes the
                        // list only when ret equals the success code.
                        message.what = 2;
                        message.obj = strResult;
                        messageHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("sendVideoPath", "sendVideoPath 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();
        }
        else {
            AppToast.show(getString(R.string.plzchecknet));
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        im_titlebar_left=(ImageButton)this.findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nodata_tv=(TextView)this.findViewById(R.id.nodata_tv);
        lstv = (AutoListView) this.findViewById(R.id.lstv);
        // The adapter is given the activity's list itself, not a copy, which is what lets the
        // handler's clear and addAll show up in the view.
        adapter = new ListViewAdapter(InterViewRecord.this, list);
        lstv.setAdapter(adapter);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        //listView点击事件
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    /**
     * Binds each InterViewModel to one row and wires its two buttons according to the record's
     * status fields.
     */
    private class ListViewAdapter extends BaseAdapter {

        private List<InterViewModel> list;
        private Context context;

        public ListViewAdapter(Context context, List<InterViewModel> list) {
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

        private class ViewHolder{
            TextView status_tv, name_tv, idcard_tv, orderid_tv, date_tv;
            Button btn1,btn2;
        }

        /**
         * This is only a scratch reference reused by every getView call; each row keeps its own
         * holder in its view tag.
         */
        private ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view; otherwise its holder
            // comes back from the tag set here.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.interviewrecord_item, null);
                holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.idcard_tv = (TextView) convertView.findViewById(R.id.idcard_tv);
                holder.orderid_tv = (TextView) convertView.findViewById(R.id.orderid_tv);
                holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
                holder.btn1 = (Button) convertView.findViewById(R.id.btn1);
                holder.btn2 = (Button) convertView.findViewById(R.id.btn2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //数据绑定
            holder.name_tv.setText("姓名: " + list.get(position).getName());
            holder.idcard_tv.setText("身份证号: " + list.get(position).getIdNo());
            holder.orderid_tv.setText("订单号: " + list.get(position).getOrderNo());
            holder.date_tv.setText("面签时间: " + list.get(position).getCreateDate());
            // Only the exact string "0" shows the green success text; every other value, null
            // included, shows the orange uploading text.
            if("0".equals(list.get(position).getMianqianStatus())){
                holder.status_tv.setTextColor(getResources().getColor(R.color.button_green));
                holder.status_tv.setText("面签成功");
            }
            else{
                holder.status_tv.setTextColor(getResources().getColor(R.color.deep_orange));
                holder.status_tv.setText("正在上传");
            }
            //btn1 对应视频1，btn2 对应视频2
            if("1".equals(list.get(position).getMqVideoStatus1())) {
                holder.btn1.setBackgroundResource(R.drawable.mianqian_que_icon_grey);
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            else if("2".equals(list.get(position).getMqVideoStatus1())){
                // Status "2" is playable only when the parsed URL list has at least one entry, and
                // only its first URL is played.
                if(list.get(position).getVideo1List().size()>0){
                    holder.btn1.setBackgroundResource(R.drawable.mianqian_que_icon);
                    holder.btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("click","1=========="+list.get(position).getVideo1List().get(0));
                            startActivity(new Intent(InterViewRecord.this, VideoViewActivity.class)
                                    .putExtra("url", list.get(position).getVideo1List().get(0)));
                        }
                    });
                }
                else{
                    holder.btn1.setBackgroundResource(R.drawable.mianqian_que_icon_grey);
                    holder.btn1.setOnClickListener(null);
                }

            }
            else if("3".equals(list.get(position).getMqVideoStatus1())){
                // Status "3" offers a re-upload. The click first checks that the local file still
                // exists, then sends the path (which marks the record as status "1") and starts
                // UploadService with id, path and which set to 1.
                holder.btn1.setBackgroundResource(R.drawable.reupload_icon);
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File file=new File(list.get(position).getVideo1Path());
                        if(file.exists()){
                            sendVideoPath(1, list.get(position).getVideo1Path(), list.get(position).getId());
                            startService(new Intent(InterViewRecord.this, UploadService.class)
                            .putExtra("id",list.get(position).getId())
                            .putExtra("path",list.get(position).getVideo1Path())
                            .putExtra("which",1));
                        }
                        else{
                            AppToast.show("本地文件不存在");
                        }

                    }
                });
            }
            else{
                holder.btn1.setBackgroundResource(R.drawable.mianqian_que_icon_grey);
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            // Video 2 follows the same status mapping as video 1, with the sign icons and which
            // set to 2.
            if("1".equals(list.get(position).getMqVideoStatus2())) {
                holder.btn2.setBackgroundResource(R.drawable.mianqian_sign_icon_grey);
                holder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            else if("2".equals(list.get(position).getMqVideoStatus2())) {
                if(list.get(position).getVideo2List().size()>0){
                    holder.btn2.setBackgroundResource(R.drawable.mianqian_sign_icon);
                    holder.btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("click","2=========="+list.get(position).getVideo2List().get(0));
                            startActivity(new Intent(InterViewRecord.this, VideoViewActivity.class)
                                    .putExtra("url", list.get(position).getVideo2List().get(0)));
                        }
                    });
                }
                else{
                    holder.btn2.setBackgroundResource(R.drawable.mianqian_sign_icon_grey);
                    holder.btn2.setOnClickListener(null);
                }

            }
            else if("3".equals(list.get(position).getMqVideoStatus2())){
                holder.btn2.setBackgroundResource(R.drawable.reupload_icon);
                holder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File file=new File(list.get(position).getVideo2Path());
                        if(file.exists()){
                            sendVideoPath(2,list.get(position).getVideo2Path(),list.get(position).getId());
                            startService(new Intent(InterViewRecord.this, UploadService.class)
                                    .putExtra("id",list.get(position).getId())
                                    .putExtra("path",list.get(position).getVideo2Path())
                                    .putExtra("which",2));
                        }
                        else{
                            AppToast.show("本地文件不存在");
                        }
                    }
                });
            }
            else{
                holder.btn2.setBackgroundResource(R.drawable.mianqian_sign_icon_grey);
                holder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }

            return convertView;
        }
    }

    /**
     * The field is static so that the static receiver class can reach it. Each onCreate replaces
     * it, so it points at the handler of the most recently created instance.
     */
    private static Handler messageHandler;
    /**
     * 主线程Handler
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 is a refresh reply, 1 a load-more reply, 2 the reply to sendVideoPath, 3
            // the broadcast refresh, and 9 a failed request.
            switch (msg.what) {
                case 0://下拉刷新
                    try{
                        List<InterViewModel> resultlist=getDatalist(msg.obj.toString());
                        lstv.onRefreshComplete();
                        list.clear();
                        list.addAll(resultlist);
                        // After a refresh, the next load asks for page 1. For example, if 20
                        // records came back from page 0, scrolling to the end then requests pageNo
                        // 1.
                        pageCode = 1;
                        if(resultlist.size()>0){
                            lstv.setVisibility(View.VISIBLE);
                            nodata_tv.setVisibility(View.GONE);
                        }
                        else {
                            // The list stays visible alongside the no-data text, so the
                            // pull-to-refresh gesture can still be used on an empty screen.
                            lstv.setVisibility(View.VISIBLE);
                            nodata_tv.setVisibility(View.VISIBLE);
                        }
                        lstv.setResultSize(resultlist.size());
                        adapter.notifyDataSetChanged();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }break;
                case 1://加载更多
                    try{
                        List<InterViewModel> resultlist=getDatalist(msg.obj.toString());
                        lstv.onLoadComplete();
                        list.addAll(resultlist);
                        // The page number grows even when the reply is empty or failed to parse,
                        // because getDatalist returns an empty list in those cases instead of
                        // throwing.
                        pageCode++;
                        lstv.setResultSize(resultlist.size());
                        adapter.notifyDataSetChanged();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 2: //发送视频路径
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        rootObj.getString("message");
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {//成功
                            onRefresh();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Interviewrecord", "case 2 Exception====="+e.getMessage());
                    }
                    break;
                // Sent by InterViewRecordReceiver; it reloads from page 0.
                case 3:
                    onRefresh();
                    break;
                // A code 9 can come from a refresh, a load or sendVideoPath, so both indicators
                // are completed whichever one was active.
                case 9://获取数据异常情况
                    AppToast.show(getString(R.string.backdataerror));
                    lstv.onRefreshComplete();
                    lstv.onLoadComplete();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws, so this runs only when the field
        // holds one.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * On a broadcast, it waits 300 ms and then posts message 3 to the static handler, which
     * refreshes the list. The Handler created here uses the looper of the thread running
     * onReceive. The catch keeps an exception from the send, such as messageHandler still being
     * null, from leaving onReceive.
     */
    public static class InterViewRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("InterRecord_Recevier","InterViewRecord================");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        Message message = Message.obtain();
                        message.what = 3;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            },300);
        }
    }
}
