/*
 * Opens a full-screen, translucent activity that shows a web survey and reports back through a
 * one-shot callback. launch stores the callback in a static field and starts the activity with the
 * survey id. onCreate moves the callback into the instance, builds the survey info URL from the id
 * plus user, role and device parameters, and loads it in a SurveyWebView. The page client marks
 * the survey complete when the view finishes loading the /finished address, then closes the
 * activity. After onDestroy, a delayed task destroys the WebView and passes the completion flag to
 * the callback.
 */
package com.fensatec.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;
import com.fensatec.callback.IFNCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.common.runtime.ScreenAdapter;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import java.util.HashMap;
import java.util.Map;

public class SurveyActivity extends Activity {
    static final String TAG = "SurveyActivity";
    public static final String INTENT_DATA_KEY_SURVEY_ID = "surveyId";

    /**
     * Set by launch and taken by the activity it starts in onCreate, so a second launch does not
     * receive the first activity's result.
     */
    private static IFNCallback<Boolean> mCallback;
    /**
     * Callback for this instance only; it is cleared after its first onSuccess or onCancel, so it
     * is reported at most once.
     */
    private IFNCallback<Boolean> callback;
    SurveyWebView surveyWebView;

    public static void launch(Context context, String id, IFNCallback<Boolean> callback) {
        mCallback = callback;

        Intent dialogIntent = new Intent();
        dialogIntent.setClass(context, SurveyActivity.class);
        dialogIntent.putExtra(INTENT_DATA_KEY_SURVEY_ID, id);
        context.startActivity(dialogIntent);
    }

    /**
     * Becomes true only when the /finished page loads; if the user leaves before that, onSuccess
     * reports false.
     */
    boolean isComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = mCallback;
        mCallback = null;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        Window window = getWindow();

        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setNavigationBarColor(getResources().getColor(android.R.color.black));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View notch = new View(this);
        notch.setBackgroundColor(Color.TRANSPARENT);
        // Transparent spacer as tall as the notch, so the WebView below starts under the display
        // cutout while the window itself runs full screen.
        rootView.addView(notch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenAdapter.getNotchHeight(this)));

        String surveyId = getIntent().getStringExtra(INTENT_DATA_KEY_SURVEY_ID);
        // All survey addresses share this base: for a base B, the first page is B/box/qn/info?…
        // and the completion page is B/box/qn/finished.
        String requestApiUrl = ConfigHelp.getSdkBaseUrl() + "/box/qn";
        String infoUrl = requestApiUrl + "/info";
        StringBuilder complexUrl = new StringBuilder(infoUrl + "?");

        Map<String, String> params = new HashMap<>();
        params.put("id", surveyId);
        params.put("fnUid", FNUserinfo.getInstance().FnUid);
        params.put("zoneId", FNUserinfo.getRoleinfo().ZoneId);
        params.put("roleId", FNUserinfo.getRoleinfo().RoleId);
        params.put("lang", FNUtils.getLanguage());
        params.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
        params.put("wv", "1");
        params.put("tz", FNUtils.getTimeZone());
        params.put("adjustid", FNAdjustInfo.getAdjustId());
        params.put("model", android.os.Build.MODEL.trim());
        params.put("manufacturer", android.os.Build.MANUFACTURER);
        params.put("deviceid", FNUserinfo.getInstance().getDeviceId());
        params.put("os", "android");
        params.put("osVersion", android.os.Build.VERSION.RELEASE);
        params.put("zoneRegion", String.valueOf(FNUserinfo.getRoleinfo().getZoneRegion()));
        // Each value is percent-encoded. HashMap gives no fixed order, so parameter order can
        // vary, and the string keeps a trailing '&', e.g. info?os=android&wv=1&.
        for (String key : params.keySet()) {
            complexUrl.append(key + "=" + Uri.encode(params.get(key)) + "&");
        }
        String mainUrl = complexUrl.toString();

        surveyWebView = new SurveyWebView(this, new SurveyViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Exact string match: a finished address with a query, fragment or trailing slash
                // does not count as completion.
                if ((requestApiUrl + "/finished").equals(url)) {
                    FNLog.i(TAG, "onPageFinished >> finished");
                    isComplete = true;
                    finish();
                }
            }
        });
        rootView.addView(surveyWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(rootView);
        ScreenAdapter.setFullScreen(this);

        if (TextUtils.isEmpty(mainUrl)) {
            finish();
            return;
        }
        // Loaded through callLoadUrl, so the request is posted to the view's message queue instead
        // of running inline.
        surveyWebView.callLoadUrl(mainUrl);
        FNLog.i(TAG, "mainUrl:" + mainUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null == surveyWebView) return;
        surveyWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null == surveyWebView) return;
        surveyWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After 280 ms on the UI-thread handler, the WebView is destroyed and the callback
        // receives isComplete; onCancel is reached only if surveyWebView is already null by then.
        FNContext.getInstance().getUiThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null == surveyWebView) {
                    onCancel();
                    return;
                }
                surveyWebView.destroy();
                surveyWebView = null;
                onSuccess();
            }
        }, 280);
    }

    private void onSuccess() {
        if (null == callback) return;
        callback.onSuccess(isComplete);
        callback = null;
    }

    private void onCancel() {
        if (null == callback) return;
        callback.onCancel();
        callback = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or app switch, can bring the system bars
        // back, so they are hidden again.
        if (hasFocus) hideSystemUi(getWindow());

    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history inside a visible WebView. Only when there is nothing
        // to go back to does it close the activity, which then reports through onDestroy.
        if (null != surveyWebView && View.VISIBLE == surveyWebView.getVisibility() &&
                surveyWebView.canGoBack()) {
            surveyWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Re-applied on every touch, since immersive-sticky bars can be revealed by a swipe.
        hideSystemUi(getWindow());
        return super.dispatchTouchEvent(ev);
    }

    public void hideSystemUi(Window window) {
        if (window == null) return;
        View decorView = window.getDecorView();
        // Hides the navigation bar and lays content out as if it were absent; the sticky flag lets
        // a swipe show the bars briefly before they hide on their own.
        int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
    }

    /**
     * WebView with a white background, a hardware layer, JavaScript and DOM storage on, and zoom
     * allowed; the two constructors differ only in which page client is installed.
     */
    public static class SurveyWebView extends WebView {

        public SurveyWebView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            initWebViewClient(null);
            initSetting();
            setClickable(true);
        }

        public SurveyWebView(Context context, SurveyViewClient client) {
            super(context);
            setBackgroundColor(Color.WHITE);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            initWebViewClient(client);
            initSetting();
            setClickable(true);
        }

        private void initWebViewClient(SurveyViewClient client) {
            // Without a client, the default SurveyViewClient is used, which still keeps navigation
            // inside this view.
            setWebViewClient((client == null) ? new SurveyViewClient() : client);
        }

        private void initSetting() {
            getSettings().setDisplayZoomControls(false);
            getSettings().setDefaultTextEncodingName("UTF-8");
            getSettings().setUseWideViewPort(true);
            getSettings().setJavaScriptEnabled(true);
            getSettings().setDomStorageEnabled(true);
            getSettings().setSupportZoom(true);
            getSettings().setBuiltInZoomControls(true);
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            getSettings().setAllowFileAccess(true);

            //不允许文件域页面的通用跨域访问
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            //不允许文件域页面访问其他文件
            getSettings().setAllowFileAccessFromFileURLs(false);
        }

        private final String HEAD_JAVASCRIPT = "javascript:";

        public void callLoadUrl(String url) {
            // Posted to the view's queue so loadUrl runs on the UI thread, even when this is
            // called from another thread.
            post(new Runnable() {
                @Override
                public void run() {
                    FNLog.v("callLoadUrl >> loadUrl:" + url);
                    loadUrl(url);
                }
            });
        }

        // expects a call expression such as method(args)
        public void callEvaluateJavascript(String methodAndParameters) {
            post(new Runnable() {
                @Override
                public void run() {
                    FNLog.v("callEvaluateJavascript >> evaluateJavascript:" + HEAD_JAVASCRIPT + methodAndParameters);
                    // The prefix is added here, so for methodAndParameters "showResult(1)" the
                    // script run is "javascript:showResult(1)"; the result is ignored.
                    SurveyWebView.this.evaluateJavascript(HEAD_JAVASCRIPT + methodAndParameters, null);
                }
            });
        }
    }

    public static class SurveyViewClient extends WebViewClient {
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
    }
}
