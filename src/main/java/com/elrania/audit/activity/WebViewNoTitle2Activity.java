/*
 * Full-screen WebView for the "url" extra with no title bar, so the back key is both page
 * navigation and the way out.
 */
package com.elrania.audit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrania.audit.R;

/**
 * 无标题栏的网页 (隐私协议)
 */
public class WebViewNoTitle2Activity extends BaseActivity {

    WebView webview;

    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntentParams();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewnotitle2activity);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
    }
}
