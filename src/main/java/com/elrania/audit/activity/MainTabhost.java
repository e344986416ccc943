/*
 * Hosts the three main tabs, each running its own activity, plus shortcuts to the person search,
 * enterprise search and GPS screens. Every onResume posts an empty form to the home-data endpoint
 * on a worker thread. The reply comes back through the main-thread MessageHandler. On success, the
 * handler passes the "result" object as a JSON string to MainActivity.fillData, provided that
 * activity exists.
 */
package com.elrania.audit.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 主页面: 首页 / 面签 / 我的
 */
public class MainTabhost extends TabActivity {

    /**
     * Set in onCreate and never cleared here, so it holds the most recently created host.
     */
    public static MainTabhost instance = null;

    TabHost tabHost;

    TextView person_tv, enter_tv, gps_tv;

    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintabhost);

        instance = this;

        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);

        tabHost = getTabHost();
        // TabHost indexes tabs in the order they are added: home 0, interview 1, mine 2.
        tabHost.addTab(tabHost.newTabSpec("home").setIndicator("首页")
                .setContent(new Intent(this, MainActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("interview").setIndicator("面签")
                .setContent(new Intent(this, InterViewActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("mine").setIndicator("我的")
                .setContent(new Intent(this, MineActivity.class)));

        person_tv = (TextView) findViewById(R.id.person_tv);
        enter_tv = (TextView) findViewById(R.id.enter_tv);
        gps_tv = (TextView) findViewById(R.id.gps_tv);

        person_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DishonestSearch gets "1" from this shortcut and "2" from enter_tv's; that extra
                // is the only difference between them.
                startActivity(new Intent(MainTabhost.this, DishonestSearch.class).putExtra("which", "1"));
            }
        });

        enter_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainTabhost.this, DishonestSearch.class).putExtra("which", "2"));
            }
        });

        gps_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainTabhost.this, GPSActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show as well as on every return to the foreground, so the home data is
        // fetched again each time.
        getHomeData();
    }

    /**
     * 获取首页数据
     */
    private void getHomeData() {
        // Offline: silently skipped, with no toast or retry.
        if (Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl) + getString(R.string.inter_gethomedata);
                        // No form fields; the session ticket header is the only thing sent.
                        String strResult = Ap.submitPostData(strUrlPath, new HashMap<String, String>(), true);
                        Log.e("getHomeData", "strResult========" + strResult);
                        // Only a body starting with "{" is parsed; anything else, and any
                        // exception, ends in the case 9 toast.
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            Message message = Message.obtain();
                            message.what = 1;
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
                        Log.e("getHomeData", "getHomeData 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();
        }
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");

                        // ret is compared as text with "200". A missing "message" key throws
                        // before this test and lands in the data-error toast. When
                        // MainActivity.instance is null the result is discarded until the next
                        // onResume fetch.
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            // 首页 tab 已创建时交给它显示
                            if (MainActivity.instance != null) {
                                MainActivity.fillData(rootObj.getJSONObject("result").toString());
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
                        AppToast.show(getString(R.string.backdataerror));
                    }
                    break;
                // Covers empty, non-JSON or failed requests.
                case 9:
                    AppToast.show(getString(R.string.backdataerror));
                    break;
            }
        }
    }
}
