/*
 * Guide screen whose single button records that the guide was seen and moves on to the login
 * screen.
 */
package com.elrania.audit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elrania.audit.R;
import com.elrania.audit.application.AppPreferences;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    Button guide_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guideactivity);

        guide_btn = (Button) findViewById(R.id.guide_btn);
        guide_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before leaving so later launches can check loadIsGuided; ClearUser keeps
                // this flag.
                AppPreferences.saveIsGuided(true);
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                // finish takes the guide off the back stack, so Back from login does not return
                // here.
                finish();
            }
        });
    }
}
