/*
 * Help screen that shows the help_text string resource in a text view, with a title bar back
 * button that closes it.
 */
package com.elrania.audit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrania.audit.R;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

    ImageButton im_titlebar_left;

    TextView help_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpactivity);

        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen, so the previous activity in the stack is shown again.
                finish();
            }
        });

        help_tv = (TextView) findViewById(R.id.help_tv);
        // The text comes from resources, so it follows the current locale.
        help_tv.setText(getString(R.string.help_text));
    }
}
