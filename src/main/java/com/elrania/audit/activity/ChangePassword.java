/*
 * Lets a signed-in user change their password and then signs them out. checkInput validates the
 * three fields, and changePass posts the old and new passwords on a worker thread. The reply comes
 * back through MessageHandler on the main looper as message 1, and success there calls logout,
 * whose reply returns as message 2. That path clears the push alias, stored user data and badge,
 * closes MainTabhost and opens ChangePassSuccess. An empty, non-JSON or failed response becomes
 * message 9 and a generic error toast.
 */
package com.elrania.audit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppPreferences;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.utils.BadgerUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ChangePassword extends BaseActivity {
    ImageButton im_titlebar_left;
    Button btn;
    /**
     * tip1_ll is the wrong-old-password hint shown from the server reply; tip2_ll is the
     * new-passwords-differ hint shown by checkInput; each is hidden again when the user edits a
     * related field.
     */
    LinearLayout tip1_ll,tip2_ll;
    /**
     * Bound to the main looper in onCreate so worker threads can hand results to the UI thread; it
     * must exist before any request thread starts.
     */
    private Handler messageHandler;
    WaitingDialog waitingDialog;
    EditText pass_et,newpass_et,renewpass_et;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepass);
        // Shown by changePass; logout replaces it with a new instance.
        waitingDialog = new WaitingDialog(ChangePassword.this);
        im_titlebar_left= (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pass_et= (EditText) findViewById(R.id.pass_et);
        newpass_et= (EditText) findViewById(R.id.newpass_et);
        renewpass_et= (EditText) findViewById(R.id.renewpass_et);
        btn= (Button) findViewById(R.id.btn);
        tip1_ll= (LinearLayout) findViewById(R.id.tip1_ll);
        tip2_ll= (LinearLayout) findViewById(R.id.tip2_ll);
        // The button stays clickable even when styled grey, so every press goes through checkInput
        // again.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
       			if(checkInput()){
       				changePass();
       			}
            }
        });
        pass_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the old password hides the wrong-old-password hint left from the
                // previous attempt.
                tip1_ll.setVisibility(View.INVISIBLE);
                // Highlights the button only when all three fields are non-empty; the same check
                // is repeated in the other two watchers so the style follows whichever field
                // changes, e.g. clearing any one field turns it grey again.
                if(pass_et.length()>0&&newpass_et.length()>0&&renewpass_et.length()>0){
                    btn.setBackgroundResource(R.drawable.blue_gradual_btn);
                    btn.setTextColor(getResources().getColor(R.color.white));
                }else{
                    btn.setBackgroundResource(R.drawable.grey_roundbox);
                    btn.setTextColor(getResources().getColor(R.color.deep_grey));
                }
            }
        });
        newpass_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing either new-password field hides the mismatch hint.
                tip2_ll.setVisibility(View.INVISIBLE);
                if(pass_et.length()>0&&newpass_et.length()>0&&renewpass_et.length()>0){
                    btn.setBackgroundResource(R.drawable.blue_gradual_btn);
                    btn.setTextColor(getResources().getColor(R.color.white));
                }else{
                    btn.setBackgroundResource(R.drawable.grey_roundbox);
                    btn.setTextColor(getResources().getColor(R.color.deep_grey));
                }
            }
        });
        renewpass_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tip2_ll.setVisibility(View.INVISIBLE);
                if(pass_et.length()>0&&newpass_et.length()>0&&renewpass_et.length()>0){
                    btn.setBackgroundResource(R.drawable.blue_gradual_btn);
                    btn.setTextColor(getResources().getColor(R.color.white));
                }else{
                    btn.setBackgroundResource(R.drawable.grey_roundbox);
                    btn.setTextColor(getResources().getColor(R.color.deep_grey));
                }
            }
        });
        // Using the main looper makes handleMessage run on the UI thread whichever thread sends
        // the message.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
    }

    /**
     * Posts mobileLogin=true to the logout endpoint on a worker thread and forwards the raw reply
     * as message 2, or message 9 on an unusable reply or exception; it is called from the handler
     * after the server accepts the password change.
     */
    @SuppressWarnings("deprecation")
	private void logout(){
        if (Ap.isNetworkConnected()) {
            waitingDialog = new WaitingDialog(ChangePassword.this);
            waitingDialog.show();
            Thread t = new Thread(new Runnable() {

    			@Override
    			public void run() {
    				try{
                        String strUrlPath = getString(R.string.dataserviceurl)+getString(R.string.inter_logout);
    					 Map<String, String> params = new HashMap<String, String>();
    			         params.put("mobileLogin", "true");
    					String strResult = Ap.submitPostData(strUrlPath, params, true);

    					Log.e("CHANGEPASS","strResult========"+strResult);
    					// A reply counts as usable only if it is non-null, non-empty and starts
    					// with "{"; for null, "".equals(null) is false, so the null check sends it
    					// to the else branch, and a reply starting with "<" also becomes message
    					// 9.
    					if(!"".equals(strResult)&&strResult != null&&strResult.startsWith("{")){
                            // The dialog is dismissed on each path before the result message is
                            // sent.
                            waitingDialog.dismiss();
    						Message msg = Message.obtain();
    						msg.what = 2;
    			            msg.obj = strResult;
    			            messageHandler.sendMessage(msg);
    					}else{
                            waitingDialog.dismiss();
    			            Message msg = Message.obtain();
    			            msg.what = 9;
    			            msg.obj = "";
    			            messageHandler.sendMessage(msg);
    					}
    				}catch(Exception e){
    					e.printStackTrace();
                        waitingDialog.dismiss();
    					Log.e("logout","logout 异常=="+e.getLocalizedMessage());
                        Message msg = Message.obtain();
                        msg.what = 9;
                        msg.obj = "";
                        messageHandler.sendMessage(msg);
    				}
    			}
    		});
    		t.start();
    	}else{
            AppToast.show(getString(R.string.plzchecknet));
        }
	}
    
    /**
     * Sends the old and new password text to the change-password endpoint on a worker thread; a
     * JSON-looking reply goes to the handler as message 1 and anything else as message 9. Without
     * a network connection it only shows a toast and starts no thread.
     */
    @SuppressWarnings("deprecation")
	private void changePass(){
    	if (Ap.isNetworkConnected()) {
            waitingDialog.show();
    		Thread t = new Thread(new Runnable() {

    			@Override
    			public void run() {
    				try{
                        String strUrlPath = getString(R.string.dataserviceurl)+getString(R.string.inter_changepass);
    			        Map<String, String> map = new HashMap<String, String>();
    			        // Only oldPassword and newPassword are sent; the repeated entry is
    			        // compared locally by checkInput and not submitted.
    			        map.put("oldPassword", pass_et.getText().toString());
    			        map.put("newPassword", newpass_et.getText().toString());
    					String strResult = Ap.submitPostData(strUrlPath, map, true);
    					Log.e("changePass","strResult========"+strResult);
    					if(!"".equals(strResult)&&strResult != null&&strResult.startsWith("{")){
                            waitingDialog.dismiss();
    						Message msg = Message.obtain();
    						msg.what = 1;
    			            msg.obj = strResult;
    			            messageHandler.sendMessage(msg);
    					}else{
                            waitingDialog.dismiss();
    			            Message msg = Message.obtain();
    			            msg.what = 9;
    			            msg.obj = "";
    			            messageHandler.sendMessage(msg);
    					}
    				}catch(Exception e){
    					e.printStackTrace();
                        waitingDialog.dismiss();
    					Log.e("changePass","changePass 异常=="+e.getLocalizedMessage());
                        Message msg = Message.obtain();
                        msg.what = 9;
                        msg.obj = "";
                        messageHandler.sendMessage(msg);
    				}
    			}
    		});
    		t.start();
    	}else{
            AppToast.show(getString(R.string.plzchecknet));
        }
    	
    }

    /**
     * Checks fields in order and stops at the first problem: an empty old, new or repeat field
     * gives its own toast, and a repeat that differs from the new password shows tip2_ll. Returns
     * true only when all three are filled and both new entries match exactly, e.g. "abc1" and
     * "abc1 " fail because of the trailing space.
     */
    private boolean checkInput(){
        boolean ret = false;
        if (pass_et.length() == 0) {
            AppToast.show("请输入密码");
        } else if (newpass_et.length() == 0) {
            AppToast.show("请输入新密码");
        } else if (renewpass_et.length() == 0) {
            AppToast.show("请再次输入新密码");
        } else {
            if(!newpass_et.getText().toString().equals(renewpass_et.getText().toString())){
                tip2_ll.setVisibility(View.VISIBLE);
            }else{
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Dispatches worker-thread results on msg.what: 1 is the change-password reply, 2 the logout
     * reply, 9 a failed or unusable response.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://登出
                    try{
                        // getString throws when "ret" or "message" is absent, which lands in the
                        // catch and shows the generic error toast.
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        // ret is compared as text with the string form of Ap.SuccessCode;
                        // org.json's getString also turns a numeric ret into text, so either JSON
                        // form matches.
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            final String aliasId = AppPreferences.loadUserID();
                            PushAgent mPushAgent = PushAgent.getInstance(ChangePassword.this);
                            // The alias ID is read from preferences here, before ClearUser below
                            // wipes the stored user data.
                            mPushAgent.deleteAlias(aliasId, "userid", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean isSuccess, String message) {
                                    Log.e("deleteAlias",aliasId);
                                }
                            });
                            // Sign-out cleanup: stored user settings, the app icon badge, then the
                            // main tab screen if MainTabhost holds an instance.
                            AppPreferences.ClearUser();//清空个人设置
                            BadgerUtil.clearBadger(ChangePassword.this);//清空角标
                            if(MainTabhost.instance!=null){
                                MainTabhost.instance.finish();
                            }
                            startActivity(new Intent(ChangePassword.this, ChangePassSuccess.class));
                            // This screen finishes after starting the success screen, so Back does
                            // not return to the password form.
                            finish();
                        }else{
                            if(mess==null||"".equals(mess)){
                                AppToast.show(getString(R.string.backdataerror));
                            }else{
                                AppToast.show(mess);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        AppToast.show(getString(R.string.backdataerror));
                    }
                    break;
                case 1://修改密码
                    try {

                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        // A successful change at once starts the server logout; the success screen
                        // opens only after that second request also succeeds.
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            logout();
                        }else{
                            if(mess==null||"".equals(mess)){
                                AppToast.show(getString(R.string.backdataerror));
                            }else{
                                // A server message containing the wrong-old-password text shows
                                // the inline hint tip1_ll instead of a toast; any other message is
                                // toasted as given.
                                if ( mess.contains("旧密码错误")){
                                    tip1_ll.setVisibility(View.VISIBLE);
                                }else {
                                    AppToast.show(mess);
                                }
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
