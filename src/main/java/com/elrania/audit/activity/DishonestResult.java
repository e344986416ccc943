/*
 * Shows court dishonest-debtor notices for one person, whose name and ID number arrive in the
 * launching intent. onCreate picks one of three sources: a prepared "result" JSON string, a
 * prepared "info" text, or a live query that getResult sends from a worker thread. Every outcome
 * reaches the screen through MessageHandler on the main looper. The handler parses the entries
 * into DishonestModel objects and inflates one row per entry into ll, or it hides ll and shows
 * nodata_tv. onCreate orders its steps so that views, intent fields and the handler all exist
 * before any message is sent.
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
import com.elrania.audit.model.DishonestModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName DishonestResult
 * @Description 失信被执行人结果页
 */
public class DishonestResult extends BaseActivity {

    ImageButton im_titlebar_left;

    TextView count_tv; // 法院失信公告 (共？条)

    TextView name_tv;

    TextView idcard_tv;

    TextView time_tv;

    TextView nodata_tv;

    LinearLayout ll;

    /**
     * These defaults are empty, but getIntentParams overwrites all five with null when an extra is
     * absent, which is why the checks below test for both empty and null.
     */
    private String name = "";

    private String idcard = "";

    private String result = "";

    private String date = "";

    private String info = "";

    WaitingDialog waitingDialog;

    /**
     * Bound to the main looper so handleMessage can update views even when getResult sends to it
     * from a worker thread.
     */
    private Handler messageHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the layout is built so that name and idcard are already set when initView
        // writes them into the header.
        getIntentParams();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dishonestresult);
        waitingDialog = new WaitingDialog(this);
        initView();

        // Must be created before the branch below, because the first branch sends to it straight
        // away.
        Looper loop = Looper.getMainLooper();
        messageHandler = new MessageHandler(loop);

        // A prepared result wins over info: with both extras set, only the list is shown and info
        // is ignored. The result is sent as message 2, whose payload is a bare object holding a
        // "list" array rather than a wrapped server reply.
        if (!"".equals(result) && result != null) {
            if (!"".equals(date) && date != null) {
                time_tv.setText(date);
            }
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = result;
            messageHandler.sendMessage(msg);
        } else {
            // With no list but an info text, that text is shown in place of the list and no
            // network call is made.
            if (!"".equals(info) && info != null) {
                if (!"".equals(date) && date != null) {
                    time_tv.setText(date);
                }
                ll.setVisibility(View.GONE);
                nodata_tv.setVisibility(View.VISIBLE);
                nodata_tv.setText(info);
            } else {
                // With neither extra present, the service is queried.
                getResult();
            }
        }
    }

    /**
     * 取 key 对应的值, 缺失或为空时返回"无"
     */
    static String getStringOrNone(JSONObject obj, String key) {
        String result = "";
        try {
            if (obj.has(key)) {
                if (!"".equals(obj.getString(key)) && obj.getString(key) != null) {
                    result = obj.getString(key);
                } else {
                    result = "无";
                }
            } else {
                result = "无";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("isObjHas", "isObjHas Exception=======" + e.getLocalizedMessage());
            // A JSON read error yields an empty string, not "无", so a failed read shows a blank
            // field where a missing key would show "无".
            result = "";
        }
        return result;
    }

    /**
     * Clears ll first, so a second call replaces the rows instead of appending to them; an empty
     * list leaves ll empty.
     */
    private void CreateList(List<DishonestModel> list) {
        ll.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = CreateItem(list.get(i));
            ll.addView(view);
        }
    }

    /**
     * Inflated without a parent, so the item root's layout_ attributes are ignored and ll supplies
     * default params when the row is added. These local name_tv and idcard_tv are the row's own
     * views and shadow the header fields of the same name.
     */
    private View CreateItem(DishonestModel dm) {
        View view = LayoutInflater.from(this).inflate(R.layout.dishonest_result_item, null);
        TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
        TextView idcard_tv = (TextView) view.findViewById(R.id.idcard_tv);
        TextView sex_tv = (TextView) view.findViewById(R.id.sex_tv);
        TextView age_tv = (TextView) view.findViewById(R.id.age_tv);
        TextView court_tv = (TextView) view.findViewById(R.id.court_tv);
        TextView province_tv = (TextView) view.findViewById(R.id.province_tv);
        TextView baseonno_tv = (TextView) view.findViewById(R.id.baseonno_tv);
        TextView filingdate_tv = (TextView) view.findViewById(R.id.filingdate_tv);
        TextView caseno_tv = (TextView) view.findViewById(R.id.caseno_tv);
        TextView baseonorg_tv = (TextView) view.findViewById(R.id.baseonorg_tv);
        TextView duty_tv = (TextView) view.findViewById(R.id.duty_tv);
        TextView performance_tv = (TextView) view.findViewById(R.id.performance_tv);
        TextView description_tv = (TextView) view.findViewById(R.id.description_tv);
        TextView pubdate_tv = (TextView) view.findViewById(R.id.pubdate_tv);

        // The realname comes from the searched name that the handler copies into each model, not
        // from the entry itself.
        name_tv.setText(dm.getRealname());
        idcard_tv.setText(dm.getIdcard());
        sex_tv.setText(dm.getSex());
        age_tv.setText(dm.getAge());
        court_tv.setText(dm.getCourt());
        province_tv.setText(dm.getProvince());
        baseonno_tv.setText(dm.getBaseonno());
        filingdate_tv.setText(dm.getFilingdate());
        caseno_tv.setText(dm.getCaseno());
        baseonorg_tv.setText(dm.getBaseonorg());
        duty_tv.setText(dm.getDuty());
        performance_tv.setText(dm.getPerformance());
        description_tv.setText(dm.getDescription());
        pubdate_tv.setText(dm.getPubdate());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    /**
     * Formats epoch milliseconds with a 24-hour clock in the device's default time zone; for
     * example, 0 becomes 1970-01-01 00:00:00 only where that zone is UTC.
     */
    public static String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

    private void getResult() {
        // Without a connection, only a toast is shown and the list area keeps its layout state.
        if (Ap.isNetworkConnected()) {
            // A new dialog replaces the one created in onCreate.
            waitingDialog = new WaitingDialog(DishonestResult.this);
            waitingDialog.show();
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The URL is the service base address followed by the endpoint path, both
                        // taken from string resources.
                        String strUrlPath = getString(R.string.dataserviceurl)
                                + getString(R.string.inter_getshixinresult);

                        // The service receives the ID number under the key "idno", not "idcard".
                        Map<String, String> map = new HashMap<>();
                        map.put("name", name);
                        map.put("idno", idcard);
                        String strResult = Ap.submitPostData(strUrlPath, map,
                                true);
                        Log.e("getResult", "strResult========" + strResult);
                        // Only a reply that begins with "{" is treated as data and sent as message
                        // 1. An empty or null reply, or any other text, becomes message 9, the
                        // generic error toast.
                        if (!"".equals(strResult) && strResult != null
                                && strResult.startsWith("{")) {// 返回的数据
                            waitingDialog.dismiss();
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = strResult;
                            messageHandler.sendMessage(msg);
                        } else {
                            waitingDialog.dismiss();
                            Message msg = Message.obtain();
                            msg.what = 9;
                            msg.obj = "";
                            messageHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // Any exception during the request also ends as message 9, after the
                        // dialog is closed.
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("getResult", "sendFeedback 异常==" + e.getLocalizedMessage());
                        Message msg = Message.obtain();
                        msg.what = 9;
                        msg.obj = "";
                        messageHandler.sendMessage(msg);
                    }
                }
            });
            thread.start();
        } else {
            AppToast.show(getString(R.string.plzchecknet));
        }
    }

    private void initView() {
        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DishonestResult.this.finish();
            }
        });
        count_tv = (TextView) findViewById(R.id.count_tv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        idcard_tv = (TextView) findViewById(R.id.idcard_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        nodata_tv = (TextView) findViewById(R.id.nodata_tv);
        ll = (LinearLayout) findViewById(R.id.ll);

        // The header shows the queried name and ID as they were passed in, not as the service
        // returns them.
        name_tv.setText(name);
        idcard_tv.setText(idcard);
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        result = intent.getStringExtra("result");
        date = intent.getStringExtra("date");
        info = intent.getStringExtra("info");
        name = intent.getStringExtra("name");
        idcard = intent.getStringExtra("idcard");
    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries the raw server reply, message 2 a prepared list, and message 9 a
            // failure.
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        // getString throws if "ret" or "message" is missing; the throw lands in
                        // the catch below, which shows the generic error toast.
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        // ret is read as a string, so it is compared against the decimal text of
                        // SuccessCode.
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            if (rootObj.has("result")) {
                                JSONObject obj = rootObj.getJSONObject("result");
                                // Status 0 means entries follow at result.result.list. The
                                // expected shape is
                                // {"ret":…,"message":…,"result":{"status":0,"createDate":…,"result":{"list":[…]}}}.
                                if (obj.getInt("status") == 0) {
                                    JSONObject innerResult = obj.getJSONObject("result");
                                    JSONArray ja = innerResult.getJSONArray("list");
                                    List<DishonestModel> list = new ArrayList<>();
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject o = ja.getJSONObject(i);
                                        DishonestModel m = new DishonestModel();
                                        m.setRealname(name);
                                        m.setSex(getStringOrNone(o, "sex"));
                                        m.setAge(getStringOrNone(o, "age"));
                                        m.setIdcard(getStringOrNone(o, "idcard"));
                                        m.setCourt(getStringOrNone(o, "court"));
                                        m.setProvince(getStringOrNone(o, "province"));
                                        m.setBaseonno(getStringOrNone(o, "baseonno"));
                                        m.setFilingdate(getStringOrNone(o, "filingdate"));
                                        m.setCaseno(getStringOrNone(o, "caseno"));
                                        m.setBaseonorg(getStringOrNone(o, "baseonorg"));
                                        m.setDuty(getStringOrNone(o, "duty"));
                                        m.setPerformance(getStringOrNone(o, "performance"));
                                        m.setDescription(getStringOrNone(o, "description"));
                                        m.setPubdate(getStringOrNone(o, "pubdate"));
                                        list.add(m);
                                    }
                                    // If status is 0 but there are no entries, nodata_tv is shown
                                    // with whatever text it already had.
                                    if (list.size() > 0) {
                                        ll.setVisibility(View.VISIBLE);
                                        nodata_tv.setVisibility(View.GONE);
                                        CreateList(list);
                                        // For example, three entries set the count in the heading
                                        // to 3.
                                        count_tv.setText("法院失信公告 (共" + list.size() + "条)");
                                    } else {
                                        ll.setVisibility(View.GONE);
                                        nodata_tv.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Status 202 gets a fixed message asking the user to check the
                                    // identity details and search again.
                                    if (obj.getInt("status") == 202) {
                                        ll.setVisibility(View.GONE);
                                        nodata_tv.setVisibility(View.VISIBLE);
                                        nodata_tv.setText("身份信息有误,请核对后重新查询");
                                    } else {
                                        // Other statuses show the server's "msg" text in
                                        // nodata_tv. If that text is empty, a toast is shown and
                                        // nodata_tv keeps its previous text. If the "msg" key is
                                        // missing, the read throws into the catch.
                                        if (!"".equals(obj.getString("msg"))
                                                && obj.getString("msg") != null) {
                                            nodata_tv.setText(obj.getString("msg"));
                                        } else {
                                            AppToast.show(getString(R.string.backdataerror));
                                        }
                                        ll.setVisibility(View.GONE);
                                        nodata_tv.setVisibility(View.VISIBLE);
                                    }
                                }
                                // createDate is applied for every status and overrides any date
                                // set from the intent.
                                if (obj.has("createDate")) {
                                    time_tv.setText(obj.getString("createDate"));
                                }
                            } else {
                                // A successful ret with no "result" object is shown as a
                                // service-maintenance message.
                                ll.setVisibility(View.GONE);
                                nodata_tv.setVisibility(View.VISIBLE);
                                nodata_tv.setText("服务维护中,请稍后再试");
                            }
                        } else {
                            // A non-success ret shows the server's message, or the generic error
                            // if that message is empty.
                            if (mess != null && !"".equals(mess))
                                AppToast.show(mess);
                            else
                                AppToast.show(getString(R.string.backdataerror));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToast.show(getString(R.string.backdataerror));
                    }
                    break;
                case 2:
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        // A prepared result must hold "list" at its top level, and no ret or
                        // status checks apply; malformed JSON ends in the generic error toast.
                        JSONArray ja = rootObj.getJSONArray("list");
                        List<DishonestModel> list = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject o = ja.getJSONObject(i);
                            DishonestModel m = new DishonestModel();
                            m.setRealname(name);
                            m.setSex(getStringOrNone(o, "sex"));
                            m.setAge(getStringOrNone(o, "age"));
                            m.setIdcard(getStringOrNone(o, "idcard"));
                            m.setCourt(getStringOrNone(o, "court"));
                            m.setProvince(getStringOrNone(o, "province"));
                            m.setBaseonno(getStringOrNone(o, "baseonno"));
                            m.setFilingdate(getStringOrNone(o, "filingdate"));
                            m.setCaseno(getStringOrNone(o, "caseno"));
                            m.setBaseonorg(getStringOrNone(o, "baseonorg"));
                            m.setDuty(getStringOrNone(o, "duty"));
                            m.setPerformance(getStringOrNone(o, "performance"));
                            m.setDescription(getStringOrNone(o, "description"));
                            m.setPubdate(getStringOrNone(o, "pubdate"));
                            list.add(m);
                        }
                        // Display follows the same rules as message 1, including the count
                        // heading.
                        if (list.size() > 0) {
                            ll.setVisibility(View.VISIBLE);
                            nodata_tv.setVisibility(View.GONE);
                            CreateList(list);
                            count_tv.setText("法院失信公告 (共" + list.size() + "条)");
                        } else {
                            ll.setVisibility(View.GONE);
                            nodata_tv.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToast.show(getString(R.string.backdataerror));
                    }
                    break;
                case 9:
                    AppToast.show(getString(R.string.backdataerror));
                    break;
                default:
                    break;
            }
        }
    }
}
