/*
 * Dashboard screen that shows the logged-in user's profile, approval totals, the latest notice and
 * unread counts for two approval lists, and checks for an app update on start. onCreate wires
 * clicks to search, the two AuditList types and the chart screen. On Android 8 and later it warns
 * when notifications are off, then creates the static handler and starts checkUpdate. Statistics
 * arrive through the static fillData as message 1, and the update reply comes from checkUpdate's
 * thread as message 3. MessageHandler applies both on the main thread, while onResume reloads
 * avatar, name and office from AppPreferences each time the screen is shown.
 */
package com.elrania.audit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppPreferences;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.customview.CircularImage;
import com.elrania.audit.utils.BadgerUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Assigned in onCreate, so it refers to the most recently created instance.
     */
    public static MainActivity instance = null;
    WaitingDialog waitingDialog;
    CircularImage avatar_iv;
    TextView name_tv, desc_tv, msg_tv;
    RelativeLayout msg_rl;
    TextView tv1, tv2, tv3, tv4;
    View btn1, btn2;
    TextView version_tv;
    AlertDialog alertDialog;
    TextView newcount_tv, oldcount_tv;
    RelativeLayout infoclick;
    ImageView search_iv;
    /**
     * Static so the static fillData can post to it; it stays null until the first onCreate, and
     * each onCreate replaces it with a handler whose updates land on that new instance's views.
     */
    private static Handler messageHandler;
    private String path = "";
    /**
     * msgId and msgstr keep the notice id and text from the last statistics message; the notice
     * click listener reads msgId when tapped, so it opens whatever id was stored last.
     */
    private String msgId = "";
    private String msgstr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        instance = this;
        waitingDialog = new WaitingDialog(this);
        avatar_iv = (CircularImage) findViewById(R.id.avatar_iv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        desc_tv = (TextView) findViewById(R.id.desc_tv);
        msg_rl = (RelativeLayout) findViewById(R.id.msg_rl);
        msg_tv = (TextView) findViewById(R.id.msg_tv);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        btn1 = (View) findViewById(R.id.btn1);
        btn2 = (View) findViewById(R.id.btn2);
        version_tv = (TextView) findViewById(R.id.version_tv);
        newcount_tv = (TextView) findViewById(R.id.newcount_tv);
        oldcount_tv = (TextView) findViewById(R.id.oldcount_tv);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        infoclick = (RelativeLayout) findViewById(R.id.infoclick);

        search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons open AuditList with a title and a type extra: "1" for 新车审批 (new-car
                // approval) or "2" for 二手车审批 (used-car approval).
                startActivity(new Intent(MainActivity.this, AuditList.class).putExtra("title", "新车审批").putExtra("type", "1"));
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AuditList.class).putExtra("title", "二手车审批").putExtra("type", "2"));
            }
        });

        infoclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, BarCharActivity.class));
            }
        });

        // The version lookup is wrapped in try, so on failure version_tv keeps its layout text and
        // onCreate continues.
        try {
            version_tv.setText(getString(R.string.app_name) + " v" + Ap.getAppVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs only on API 26 and above; when Ap reports notifications disabled, a dialog offers
        // to open the notification settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("MAINACTIVITY", "Ap.areNotificationsEnabled()========" + Ap.areNotificationsEnabled());
            if (!Ap.areNotificationsEnabled()) {
                //如果通知没有开启，提醒用户手动开启通知，引导用户去设置中心
                showMessageDialog(getString(R.string.app_name) + " 需要打开通知功能,以保证您正常接收消息。");
            }
        }

        Looper looper = Looper.getMainLooper();
        // Created before checkUpdate because the update thread posts its reply to this handler.
        messageHandler = new MessageHandler(looper);

        checkUpdate();
    }

    /**
     * Skipped when the activity is finishing, since showing a dialog there can fail. The text is
     * the mandatory or optional notice plus 更新版本 ("update version") and the version, then the memo
     * when non-empty, then the date. For a mandatory update the cancel button is hidden and the
     * dialog cannot be cancelled, leaving confirm as the only exit. Confirm opens _url with
     * ACTION_VIEW.
     */
    private void showUpdateDialog(String _content, String date, boolean _mustUpdate, String _versionCode, final String _url) {
        if (isFinishing()) {
            return;
        }
        // Stored in a field, and the button listeners dismiss whatever dialog that field holds
        // when they are clicked.
        alertDialog = new AlertDialog.Builder(this, R.style.AsyncTaskDialog).create();
        // show() comes before getWindow().setContentView because AlertDialog installs its own
        // content when shown, which would replace a layout set earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.update_messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        String tipstr = "";
        if (_mustUpdate) {
            tipstr = getString(R.string.update_mustupdate) + "\n\n更新版本: " + _versionCode;
            alertDialog.setCancelable(false);
        } else {
            tipstr = getString(R.string.update_hasnewversion) + "\n\n更新版本: " + _versionCode;
        }
        if (!"".equals(_content) && _content != null) {
            content_tv.setText(tipstr + "\n" + _content + "\n" + date);
        } else {
            content_tv.setText(tipstr + "\n" + date);
        }

        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                startActivity(intent);
            }
        });

        if (_mustUpdate) {
            cancle_btn.setVisibility(View.GONE);
            alertDialog.setCancelable(false);
        }

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Posts client "2" and type "android" to the inter_checkupdate endpoint on a background
     * thread. A non-empty reply becomes message 3 and an exception becomes message 9; an empty
     * reply sends nothing. Without a network connection it only toasts plzchecknet.
     */
    private void checkUpdate() {
        if (Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl) + getString(R.string.inter_checkupdate);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("client", "2");
                        params.put("type", "android");

                        String strResult = Ap.submitPostData(strUrlPath, params, true);

                        Log.e("checkUpdate", "str======" + strResult);
                        if (!"".equals(strResult) && strResult != null) {
                            Message message = Message.obtain();
                            message.what = 3;
                            message.obj = strResult;

                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("checkUpdate", "异常==" + e.getLocalizedMessage());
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
     * Static entry for the dashboard statistics JSON: it posts message 1 to the handler of the
     * most recently created instance. It needs onCreate to have run at least once, since
     * messageHandler is null before that.
     */
    public static void fillData(String str) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = str;

        messageHandler.sendMessage(message);
    }

    /**
     * Uses a local dialog, unlike the update prompt's field. Confirm dismisses it and calls
     * Ap.toNOTISETTING with this activity, while cancel only dismisses.
     */
    private void showMessageDialog(String content) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText(content);

        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Ap.toNOTISETTING(MainActivity.this);
            }
        });

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Returning false for Back without calling super skips Activity's default back handling, so
     * Back does not close this screen; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after onCreate and on every return to the screen, so profile values saved elsewhere are
     * shown. An empty stored avatar URL falls back to the bundled avatar_icon. Any exception is
     * caught and ignored, leaving the views as they were.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!"".equals(AppPreferences.loadUserAvatar())) {
                Glide.with(getApplicationContext()).load(AppPreferences.loadUserAvatar()).into(avatar_iv);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.avatar_icon).into(avatar_iv);
            }
            name_tv.setText(AppPreferences.loadUserRealName());
            desc_tv.setText(AppPreferences.loadOfficeName());
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches message 1 (statistics), 2 (result check that only reports failure), 3 (update
     * reply) and 9 (generic error toast).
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
                        // Each key read here is required. A missing key throws into a catch that
                        // only prints the trace, so views set before that key keep their new
                        // values and later ones stay unchanged.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        tv1.setText(obj.getString("successNum"));
                        tv2.setText(obj.getString("successMoney"));
                        tv3.setText(obj.getString("monthSuccessNum"));
                        tv4.setText(obj.getString("monthSuccessMoney"));
                        msgstr = obj.getString("notice");
                        msgId = obj.getString("noticeId");
                        // An empty notice shows 暂无最新公告 ("no latest notice") and installs a
                        // listener with an empty body, replacing any earlier listener that would
                        // open an older notice.
                        if ("".equals(msgstr)) {
                            msg_tv.setText("暂无最新公告");
                            msg_rl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        } else {
                            msg_tv.setText(msgstr);
                            msg_rl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(MainActivity.this, MsgDetail.class).putExtra("id", msgId));
                                }
                            });

                        }

                        //新车、二手车新消息数字显示
                        if (obj.getInt("xin") > 0) {
                            // For example, xin 3 and ershou 0 show "3" on the new-car count, hide
                            // the used-car count and give a launcher badge total of 3.
                            newcount_tv.setText(String.valueOf(obj.getInt("xin")));
                            newcount_tv.setVisibility(View.VISIBLE);
                        } else {
                            newcount_tv.setVisibility(View.GONE);
                        }

                        if (obj.getInt("ershou") > 0) {
                            oldcount_tv.setText(String.valueOf(obj.getInt("ershou")));
                            oldcount_tv.setVisibility(View.VISIBLE);
                        } else {
                            oldcount_tv.setVisibility(View.GONE);
                        }

                        //图标上角标数字显示
                        int BadgerCount = obj.getInt("xin") + obj.getInt("ershou");
                        // The brand comparison ignores case; a match calls setXiaomiBadge with a
                        // new blank Notification, and any other brand calls setCount with this
                        // activity.
                        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                            BadgerUtil.setXiaomiBadge(BadgerCount, new Notification());
                        } else {
                            BadgerUtil.setCount(BadgerCount, MainActivity.this);
                        }

                        //SID 变更否？
                        if (!"".equals(obj.getString("newSid")) && obj.getString("newSid") != null) {
                            // A non-empty newSid overwrites the ticket saved at login with the new
                            // session id.
                            Log.e("MAINACTIVITY", "************   SID 变更");
                            AppPreferences.saveTicket(obj.getString("newSid"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        // ret is read as a string and compared with
                        // String.valueOf(Ap.SuccessCode); JSONObject.getString coerces a numeric
                        // ret to its decimal text, so number and string forms both match. Only a
                        // mismatch shows a toast.
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");

                        if (!code.equals(String.valueOf(Ap.SuccessCode))) {
                            if (mess != null && !"".equals(mess)) {
                                AppToast.show(mess);
                            } else {
                                AppToast.show(getString(R.string.backdataerror));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");

                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            JSONObject obj = rootObj.getJSONObject("result");
                            String path = obj.getString("andPath");
                            String memo = obj.getString("memo");
                            String version = obj.getString("version");
                            String mustNeed = obj.getString("isMandatory");
                            String createDate = obj.getString("createDate");

                            // The prompt appears only when Ap.compareVersion accepts the version.
                            // An isMandatory of "0" sets mustUpdate true and any other value
                            // leaves the update optional, while andPath becomes the URL that
                            // confirm opens.
                            if (Ap.compareVersion(version)) {
                                boolean mustUpdate = false;
                                if ("0".equals(mustNeed)) {
                                    mustUpdate = true;
                                }
                                showUpdateDialog(memo, createDate, mustUpdate, version, path);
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
                    }
                    break;
                case 9:
                    // Sent when checkUpdate's thread throws; it shows the generic backdataerror
                    // text.
                    AppToast.show(getString(R.string.backdataerror));
                    break;
            }
        }
    }

}
