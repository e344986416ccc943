/*
 * Shows the page from the "url" extra under a title bar whose text comes from the "title" extra.
 * The title-bar button closes the screen instead of stepping back through page history.
 */
package com.elrania.audit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrania.audit.R;

/**
 * 带标题栏的网页 (GPS轨迹 / GPS定位)
 */
public class WebView2Activity extends BaseActivity {

    WebView webview;
    ImageButton im_titlebar_left;
    TextView title_tv;

    private String url = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first so title and url are ready when the views are bound.
        getIntentParams();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview2activity);
        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView2Activity.this.finish();
            }
        });
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
    }
}
