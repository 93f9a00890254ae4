/*
 * Shows the URL passed under EXTRA_URL in a full-screen WebView with JavaScript enabled. launch
 * builds the Intent from any Context. The back key first steps back through the page history and
 * closes the screen only when none is left, and onDestroy releases the WebView.
 */
package com.fensatec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDK 内置网页：客服帮助页与 inApp 链接在这里打开。
 */
public class FNWebActivity extends Activity {
    public static final String EXTRA_URL = "url";
    private WebView webView;

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, FNWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
