/*
 * Shows the About screen with the app version, asks a server about newer releases, and loads a
 * share image into the logo. onCreate runs checkUpdate(0) once on its own, and a tap on the
 * version row runs checkUpdate(1). Each call posts to the check-update endpoint on a background
 * thread and hands the raw reply to MessageHandler on the main looper. Code 2 (automatic call)
 * loads the logo image, code 1 (tap) compares versions and may open showUpdateDialog, and code 9
 * reports an empty reply or a failure. setUpdateState spins an icon and locks the row from the tap
 * until code 1 or 9 arrives.
 */
package com.elrania.audit.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity{

    ImageView update_image,logo;
    TextView version_tv,update_tv;
    RelativeLayout version_rl;

    AlertDialog alertDialog;
    /**
     * Bound to the main looper, so anything handleMessage does to views runs on the UI thread even
     * though the background thread sends the messages.
     */
    private Handler messageHandler;

    ImageButton im_titlebar_left;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutactivity);
        im_titlebar_left = findViewById(R.id.im_titlebar_left);

        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点返回，关闭Activity
                AboutActivity.this.finish();
            }
        });


        version_tv = findViewById(R.id.version_tv);
        update_tv = findViewById(R.id.update_tv);
        update_image = findViewById(R.id.update_image);

        version_rl = findViewById(R.id.version_rl);
        logo = findViewById(R.id.logo);

        // The version lookup is wrapped so that a failure only leaves the version text unset
        // instead of aborting onCreate.
        try {
            version_tv.setText("Android v"+ Ap.getAppVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The spinner starts and the row is locked before the request, so repeated taps cannot
        // start overlapping checks.
        version_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpdateState(true);
                checkUpdate(1);
            }
        });

        // The handler must exist before checkUpdate(0) runs, because the background thread sends
        // its result through messageHandler.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);

        checkUpdate(0);
    }

    /**
     * whichtime only picks the message code for a non-empty reply: 0 gives code 2 (logo image) and
     * any other value gives code 1 (version check). With no network only a toast is shown and no
     * thread starts.
     */
    private void checkUpdate(final int whichtime){
        if (Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl)+
                                getString(R.string.inter_checkupdate);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("client", "2");//2安卓
                        map.put("type", "android");
                        // The reply is kept as a raw string here and is parsed as JSON later on
                        // the main thread by MessageHandler.
                        String strResult = Ap.submitPostData(strUrlPath, map, true);
                        Log.e("checkUpdate","str======" + strResult);

                        // For example, a non-empty reply with whichtime 1 becomes a code 1 message
                        // carrying the reply text, and an empty reply becomes code 9 whatever
                        // whichtime is.
                        if (!"".equals(strResult) && strResult != null) {
                            if(whichtime == 0)
                            {
                                Message message = Message.obtain();
                                message.what = 2;
                                message.obj = strResult;
                                messageHandler.sendMessage(message);
                            }else {
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = strResult;
                                messageHandler.sendMessage(message);
                            }
                        } else {
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("checkUpdate","异常=="+e.getLocalizedMessage());
                        // views may only be touched on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUpdateState(false);
                            }
                        });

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
     * Decodes the server reply according to message code; every branch runs on the main looper
     * given to the constructor.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper){
            super(looper);
        }

        public void handleMessage(Message msg){
            switch (msg.what){
                // Expects "ret" and "message" at the root, and "andPath", "memo", "version",
                // "isMandatory" and "createDate" under "result". A missing key makes getString
                // throw, which ends in the generic error toast.
                case 1:
                    setUpdateState(false);
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");

                        // The success code is compared as text, so a numeric "ret" matches only
                        // when its string form equals Ap.SuccessCode's.
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            JSONObject obj = rootObj.getJSONObject("result");
                            final String path = obj.getString("andPath");
                            String memo = obj.getString("memo");
                            String version = obj.getString("version");
                            String mustNeed = obj.getString("isMandatory");
                            String createDate = obj.getString("createDate");

                            // If Ap.compareVersion reports the server version as newer, the dialog
                            // opens; otherwise the user is told the installed version is current.
                            if(Ap.compareVersion(version)){
                                // Only the exact string "0" makes the update mandatory; any other
                                // value, including a missing flag, leaves it optional.
                                boolean mustUpdate = false;

                                //0-强制更新
                                if ("0".equals(mustNeed)) {
                                    mustUpdate = true;
                                }

                                showUpdateDialog(memo, createDate, mustUpdate,version,path);
                            }
                            else{
                                AppToast.show("当前软件为最新版本");
                            }
                        } else {
                            if (mess != null && !"".equals(mess)){
                                AppToast.show(mess);
                            }
                            else{
                                AppToast.show(getString(R.string.backdataerror));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToast.show(getString(R.string.backdataerror));
                    }

                    break;

                // Ends the spinner and shows the generic error for an empty reply or a failed
                // request.
                case 9: {
                    setUpdateState(false);
                    AppToast.show(getString(R.string.backdataerror));
                }
                break;

                // The automatic first check never starts the spinner, so this branch leaves the
                // update state alone. Parse failures are only printed, with no toast.
                case 2:
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");

                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            JSONObject obj = rootObj.getJSONObject("result");
                            String path = obj.getString("andShare");

                            // The application context is given to Glide instead of the activity,
                            // and the image from "andShare" replaces the logo.
                            Glide.with(AboutActivity.this.getApplicationContext())
                                    .load(path)
                                    .into(logo);

                        } else {
                            if (mess != null && !"".equals(mess)){
                                AppToast.show(mess);
                            }
                            else{
                                AppToast.show(getString(R.string.backdataerror));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }


    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(String _content, String date, boolean _mustUpdate, final String _versionCode, final String _url){
        // The reply can arrive after the user has left the screen, and a dialog must not be shown
        // over an activity that is closing.
        if (isFinishing()) {
            return;
        }
        // The dialog is shown first, and only then is its window content replaced with the custom
        // layout, so the views below are looked up through that window.
        alertDialog = new AlertDialog.Builder(this, R.style.AsyncTaskDialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.update_messagedialog);

        TextView content_tv = window.findViewById(R.id.content_tv);

        String tipstr ;
        if(_mustUpdate){
            tipstr = getString(R.string.update_mustupdate)+"\n\n更新版本: "+_versionCode;
            alertDialog.setCancelable(false);
        }
        else{
            tipstr = getString(R.string.update_hasnewversion)+"\n\n更新版本: "+_versionCode;
        }

        // For example, an optional update to version 2.1 with a memo reads: new-version tip, a
        // blank line, "更新版本: 2.1", then the memo, then the date, each on its own line.
        if (!"".equals(_content) && _content != null){
            content_tv.setText(tipstr+ "\n" + _content +"\n" + date);
        }else{
            content_tv.setText(tipstr +"\n" + date);
        }

        Button confirm_btn =  window.findViewById(R.id.confirm_btn);
        Button cancle_btn =  window.findViewById(R.id.cancle_btn);

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the viewer opens so it does not stay over the
                // screen when the user returns.
                alertDialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
            }
        });

        // For a mandatory update, cancel is hidden and back or outside taps cannot close the
        // dialog, so confirm is the only way out.
        if(_mustUpdate) {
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
     * Starting the spinner and locking the row go together, and so do stopping and unlocking;
     * setUpdateState(false) is what lets the row start a new check.
     */
    private void setUpdateState(boolean start) {
        if (start) {
            update_image.setVisibility(View.VISIBLE);
            startRotate(update_image, true);
            version_rl.setClickable(false);
        } else {
            update_image.clearAnimation();
            update_image.setVisibility(View.GONE);
            version_rl.setClickable(true);
        }
    }


    /**
     * 开始旋转动画
     * @param view          目标View
     * @param clockwise     是否顺时针旋转
     */
    public static void startRotate(View view, boolean clockwise) {
        float from, to;
        // Clockwise turns from 0 to 360 degrees; counter-clockwise runs the same range backwards.
        if (clockwise) {
            from = 0;
            to = 360;
        } else {
            from = 360;
            to = 0;
        }
        // One full turn takes 1200 ms and repeats without end until setUpdateState(false) calls
        // clearAnimation.
        view.startAnimation(makeRotate(from, to, 1200, Animation.INFINITE));
    }

    /**
     * 构建旋转动画
     * @param from          起始角度
     * @param to            结束角度
     * @param duration      持续时常（单位毫秒）
     * @param repeatCount   重复次数
     * @return              动画
     */
    private static RotateAnimation makeRotate(float from, float to, int duration, int repeatCount) {
        // The pivot is the view's own center (0.5, 0.5 relative to itself), so the icon spins in
        // place. The linear interpolator keeps the speed constant, so there is no slowdown where
        // one turn ends and the next begins.
        RotateAnimation r = new RotateAnimation(
                from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(duration);
        r.setRepeatCount(repeatCount);
        r.setInterpolator(new LinearInterpolator());
        return r;
    }
}
