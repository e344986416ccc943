/*
 * Shows a login form that validates three inputs, posts the credentials on a background thread
 * and, on a success code, stores the returned user profile and opens the tabbed main screen. A
 * login-button click runs checkInput, then login. login builds the form parameters, including a
 * device description from getMobType, and hands the reply to MessageHandler on the main looper.
 * The reply goes as message 1 when it is a body starting with "{", and as message 9 for anything
 * else or an exception. MessageHandler parses the JSON, saves each profile field through
 * AppPreferences, registers the user id as a push alias and finishes this activity after starting
 * the next one.
 */
package com.elrania.audit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppPreferences;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.application.CenterToast;
import com.elrania.audit.utils.EquipmentUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Shown by login before the worker thread starts; the thread dismisses it on each of its three
     * exit paths (JSON reply, other reply, exception).
     */
    WaitingDialog waitingDialog;
    EditText name_et, pass_et;
    ImageView user_iv, pass_iv;
    View user_line, pass_line;
    Button login_btn;
    CheckBox checkBox;
    TextView forgotten_tv;
    TextView xieyi;
    /**
     * Created at the end of onCreate and bound to the main looper; the login thread posts to it so
     * all view and activity work happens on the UI thread.
     */
    private Handler messageHandler;
    /**
     * Starts empty, and getMobType replaces an empty value with 未知 ("unknown"), so that text fills
     * the third segment of mobType unless a value is assigned elsewhere.
     */
    private String Imei = "";
    private int REQUEST_PHONE_STATE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loginactivity);

        waitingDialog = new WaitingDialog(this);
        name_et = (EditText) findViewById(R.id.name_et);
        pass_et = (EditText) findViewById(R.id.pass_et);
        user_iv = (ImageView) findViewById(R.id.user_iv);
        pass_iv = (ImageView) findViewById(R.id.pass_iv);
        user_line = (View) findViewById(R.id.user_line);
        pass_line = (View) findViewById(R.id.pass_line);
        login_btn = (Button) findViewById(R.id.login_btn);
        checkBox = (CheckBox) findViewById(R.id.checkbox);

        forgotten_tv = (TextView) findViewById(R.id.forgotten_tv);
        xieyi = (TextView) findViewById(R.id.xieyi);
        // Wraps 忘记密码 ("forgot password") in <u> so Html.fromHtml renders it underlined; the click
        // listener attached below has an empty body.
        forgotten_tv.setText(Html.fromHtml("<u>" + "忘记密码" + "</u>"));

        // Opens the privacy agreement in a web view activity, passing a fixed title and the
        // privacyurl string resource through the "title" and "url" extras.
        xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewNoTitle2Activity.class);
                intent.putExtra("title", "易得车隐私协议");
                intent.putExtra("url", getString(R.string.privacyurl));
                startActivity(intent);
            }
        });

        // login runs only when checkInput returns true, so no request is sent with an empty field
        // or an unchecked agreement box.
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    login();
                }
            }
        });

        forgotten_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Turns the account icon and underline blue while the field has focus and grey when it
        // loses focus; the password listener below does the same for its own icon and line.
        name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    user_iv.setImageResource(R.drawable.user_icon_blue);
                    user_line.setBackgroundColor(getResources().getColor(R.color.blue_general));
                } else {
                    user_iv.setImageResource(R.drawable.user_icon_grey);
                    user_line.setBackgroundColor(getResources().getColor(R.color.deep_grey));
                }
            }
        });

        pass_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pass_iv.setImageResource(R.drawable.pass_icon_blue);
                    pass_line.setBackgroundColor(getResources().getColor(R.color.blue_general));
                } else {
                    pass_iv.setImageResource(R.drawable.pass_icon_grey);
                    pass_line.setBackgroundColor(getResources().getColor(R.color.deep_grey));
                }
            }
        });

        // Binding to the main looper makes handleMessage run on the UI thread even though the
        // messages are sent from the login thread.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
    }

    /**
     * Sends the login request off the main thread only when Ap reports a network connection;
     * otherwise it only toasts plzchecknet. The field text is read inside the thread, so it is
     * whatever the fields hold when the thread runs.
     */
    private void login() {
        if (Ap.isNetworkConnected()) {
            waitingDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The endpoint is the dataserviceurl resource followed by inter_login,
                        // posted with fixed mobileLogin "true" and client "2" plus the typed
                        // credentials and the device string.
                        String strUrlPath = getString(R.string.dataserviceurl) + getString(R.string.inter_login);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("mobileLogin", "true");
                        params.put("username", name_et.getText().toString());
                        params.put("password", pass_et.getText().toString());
                        params.put("client", "2");
                        params.put("mobType", getMobType());

                        String strResult = Ap.submitPostData(strUrlPath, params, false);

                        Log.e("login", "login response received");
                        // Only a non-empty body beginning with "{" is forwarded as message 1; a
                        // reply starting with "<", for example, becomes message 9 and ends as the
                        // generic backdataerror toast.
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
                        // Any exception, from reading the fields through the post, also dismisses
                        // the dialog and sends message 9, so the dialog closes and an error toast
                        // appears.
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("initData", "initData 异常==" + e.getLocalizedMessage());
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

    private String getMobType() {
        String mobtype;
        try {
            String brand = EquipmentUtil.getDeviceManufacturer() + " " + EquipmentUtil.getDeviceBrand();
            // Also checks for a single space, because when both EquipmentUtil values are empty the
            // concatenation yields " " rather than "".
            if ("".equals(brand) || brand == null || " ".equals(brand)) {
                brand = "未知";
            }
            String sysmodel = EquipmentUtil.getSystemModel();
            if ("".equals(sysmodel) || sysmodel == null) {
                sysmodel = "未知";
            }
            if ("".equals(Imei) || Imei == null) {
                Imei = "未知";
            }
            String sysversion = EquipmentUtil.getSystemVersion();
            if ("".equals(sysversion) || sysversion == null) {
                sysversion = "未知";
            }
            mobtype = brand + "@@" + sysmodel + "@@" + Imei + "@@" + sysversion;
        } catch (Exception e) {
            // If any EquipmentUtil call throws, the result falls back to four 未知 segments, keeping
            // the same four-part shape.
            Log.e("LOGINACTIVITY", "mobtype exception=====" + e.getMessage());
            return "未知@@未知@@未知@@未知";
        }
        Log.e("LOGINACTIVITY", "mobtype=====" + mobtype);
        return mobtype;
    }

    /**
     * Checks the account, then the password, then the agreement box. It toasts only the first
     * failure: 请输入账号 "enter account", 请输入密码 "enter password" or 请阅读并同意隐私协议 "read and agree to the
     * privacy agreement". It returns true only when all three pass.
     */
    private boolean checkInput() {
        if (name_et.length() == 0) {
            AppToast.show("请输入账号");
        } else if (pass_et.length() == 0) {
            AppToast.show("请输入密码");
        } else if (!checkBox.isChecked()) {
            AppToast.show("请阅读并同意隐私协议");
        } else {
            return true;
        }

        return false;
    }

    /**
     * Acts on what 1 (raw JSON reply) and what 9 (failure, generic toast); any other code is
     * ignored.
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
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        // getInt and getString throw when a key is absent, so a reply lacking ret
                        // or message goes to the catch and shows backdataerror.
                        int code = rootObj.getInt("ret");
                        String mess = rootObj.getString("message");

                        // Each key read here must be present; the saves run in order, so a missing
                        // key stops at that point with the earlier values already stored, and the
                        // catch then shows backdataerror.
                        if (code == Ap.SuccessCode) {
                            //登录成功后保存用户信息的一些东西，ses，isLogged等
                            AppPreferences.saveUserRealName(rootObj.getString("name"));
                            AppPreferences.saveUserName(rootObj.getString("loginName"));
                            AppPreferences.saveUserID(rootObj.getString("id"));
                            AppPreferences.saveOfficeCode(rootObj.getString("officeCode"));
                            AppPreferences.saveOfficeName(rootObj.getString("officeName"));
                            AppPreferences.saveRoleName(rootObj.getString("roleName"));
                            AppPreferences.saveTicket(rootObj.getString("sid"));
                            AppPreferences.saveUserAvatar(rootObj.getString("photo"));
                            AppPreferences.saveUserLogined(true);
                            // The typed account and password are read from the fields at handling
                            // time and stored as entered.
                            AppPreferences.saveLoginName(name_et.getText().toString());
                            AppPreferences.saveLoginPass(pass_et.getText().toString());

                            // Registers the server user id with the Umeng push agent as an alias
                            // of type "userid"; the callback only logs the id, whatever isSuccess
                            // reports.
                            final String aliasId = rootObj.getString("id");
                            PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);
                            mPushAgent.addAlias(aliasId, "userid", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean isSuccess, String message) {
                                    Log.e("userid", aliasId);
                                }
                            });

                            CenterToast.show("登录成功!");

                            // Finishing right after starting MainTabhost removes the login screen
                            // from the back stack, so Back from the main screen does not return
                            // here.
                            startActivity(new Intent(LoginActivity.this, MainTabhost.class));
                            finish();
                        } else {
                            // For a non-success ret, the server's message is shown when non-empty,
                            // otherwise the generic backdataerror text.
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
                case 9:
                    AppToast.show(getString(R.string.backdataerror));
                    break;
            }
        }
    }

}
