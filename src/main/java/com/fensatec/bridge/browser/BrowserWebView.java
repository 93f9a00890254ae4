/*
 * WebView preconfigured for the hybrid game page: white background, hardware layer, JavaScript and
 * DOM storage on, file access off, and every navigation kept inside the view. Its two call methods
 * post work to the view's own message queue, so callers on any thread get it run on the UI thread
 * in posting order.
 */
package com.fensatec.bridge.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensatec.common.log.FNLog;

public class BrowserWebView extends WebView {

	/**
	 * Prefix callEvaluateJavascript puts before the script text.
	 */
	private final String HEAD_JAVASCRIPT = "javascript:";

	public BrowserWebView(Context context) {
		super(context);

		setBackgroundColor(0xFFFFFFFF);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		initWebViewClient();
		initSetting();

		setClickable(true);
	}

	private void initWebViewClient() {
		setWebViewClient(new WebViewClient() {

			// Loads every requested URL in this same view and returns true, so links never leave
			// it for another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				FNLog.v("shouldOverrideUrlLoading >> url:" + url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				FNLog.v("onPageFinished >> url:" + url);
			}
		});
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initSetting() {
		getSettings().setDisplayZoomControls(false);
		getSettings().setDefaultTextEncodingName("UTF-8");
		getSettings().setUseWideViewPort(true);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);

		// support zoom
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// File access, and cross-origin access from file URLs, are all turned off.
		getSettings().setAllowFileAccess(false);
		getSettings().setAllowUniversalAccessFromFileURLs(false);
		getSettings().setAllowFileAccessFromFileURLs(false);
	}

	public void callLoadUrl(final String url) {
		post(new Runnable() {
			@Override
			public void run() {
				FNLog.v("callLoadUrl >> loadUrl:" + url);
				loadUrl(url);
			}
		});
	}

	public void callEvaluateJavascript(final String methodAndParameters) {
		post(new Runnable() {
			@Override
			public void run() {
				FNLog.v("callEvaluateJavascript >> evaluateJavascript:" + HEAD_JAVASCRIPT + methodAndParameters);
				evaluateJavascript(HEAD_JAVASCRIPT + methodAndParameters, null);
			}
		});
	}
}
