/*
 * Shows the welcome layout briefly, then opens one screen based on stored flags: the guide on
 * first run, the main tabs if a user is logged in, otherwise login.
 */
package com.elrania.audit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;

import com.elrania.audit.R;
import com.elrania.audit.application.AppPreferences;
import com.elrania.audit.utils.PermissionHelper;

public class WelcomeActivity extends Activity {


    private PermissionHelper mPermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // Runs 200 ms with a 150 ms interval; ticks do nothing, so the welcome layout stays up
        // about 200 ms until onFinish routes onward.
        new CountDownTimer(200, 150) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                jumpTo();
            }
        }.start();
    }

    /**
     * 跳转界面
     */
    private void jumpTo() {

        if (AppPreferences.loadIsGuided()) {// 判断是否是第一次加载应用
            if (AppPreferences.isUserLogined()) {
                startActivity(new Intent(this,MainTabhost.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));//登录页面
            }
        } else {
            startActivity(new Intent(this, GuideActivity.class));//引导页面
        }

        // Closing this activity keeps Back on the next screen from returning to the welcome
        // layout.
        finish();
    }
}
