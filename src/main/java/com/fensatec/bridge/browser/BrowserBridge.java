/*
 * Two-way message bridge between the page in the BrowserWebView and native code, used as a lazily
 * created singleton. The page calls sendNotifyToNative through the interface the loader registers,
 * and each call ends in handlerReceiveJsNotify on the UI thread. Native replies go through
 * sendNotifyToJavaScript, which rewrites the page URL's fragment to carry the notify type and a
 * Base64 payload.
 */
package com.fensatec.bridge.browser;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.fensatec.FNContext;
import com.fensatec.bridge.BaseBridge;
import com.fensatec.common.log.FNLog;

import java.util.HashMap;

public class BrowserBridge extends BaseBridge {
    private static BrowserBridge instance;
    /**
     * Name under which the page sees this object as a global JavaScript object; the loader passes
     * it to addJavascriptInterface.
     */
    public static final String BROWSER_API_NAME = "HybridAPI";

    public static BrowserBridge getInstance() {
        if (instance == null) {
            instance = new BrowserBridge();
        }
        return instance;
    }

    private BrowserBridge() {
        TAG = "BrowserBridge";
    }

    /**
     * Runs on the WebView's JavaScript bridge thread, not the UI thread. Before the game activity
     * is entered, the call is parked in the loader's queue until OnEnterGameActivity drains it.
     */
    @JavascriptInterface
    public void sendNotifyToNative(final String notifyType, final String message) {
        FNLog.d(TAG, "sendNotifyToNative notifyType:"+notifyType+" message:"+message);
        if(BrowserWebViewLoader.getInstance().isEnterGameActivity()){
            FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    handlerReceiveJsNotify(notifyType, message);
                }
            });
        }else {
            FNLog.i(TAG, "sendNotifyToNative addJsNotifyQueue >> notifyType: " + notifyType + " message:" + message);
            BrowserWebViewLoader.getInstance().addJsNotifyQueue(new Runnable() {
                @Override
                public void run() {
                    FNLog.i(TAG, "sendNotifyToNative JsNotifyQueue called >> notifyType: " + notifyType + " message:" + message);
                    handlerReceiveJsNotify(notifyType, message);
                }
            });
        }
    }

    @Override
    public void handlerReceiveJsNotify(String notifyType, String message){
        Activity activity = FNContext.getInstance().getGameActivity();
        // init, login and getSystemInfo restore the web layout to full opacity first; every type,
        // these included, then reaches the base handling.
        switch (notifyType){
            case "init":
            case "login":
            case "getSystemInfo":
                // The cast needs the game activity to implement ILayoutAlpha; a null activity only
                // skips the alpha change.
                if(activity!=null){
                    ((ILayoutAlpha) activity).setWebLayoutAlpha(1f);
                    FNLog.i(TAG,"handlerReceiveJsNotify notifyType: " + notifyType + " 恢复透明度");
                }
                break;
        }

        super.handlerReceiveJsNotify(notifyType, message);
    }

    @Override
    public void sendNotifyToJavaScript(final  String notifyType,final  String message) {
        FNLog.d(TAG, "sendNotifyToJavaScript >> notifyType: " + notifyType + " message:" + message);
        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                handlerSendJsNotify(notifyType, message);
            }
        });
    }

    private void handlerSendJsNotify(String notifyType, String message) {
        BrowserWebView browserWebView = BrowserWebViewLoader.getInstance().getH5WebView();
        if (browserWebView == null) return;
        final String url = browserWebView.getUrl();
        if (TextUtils.isEmpty(url)) return;

        String callParamsJsonStr = message;

        // An empty or null message becomes an empty JSON object, {}, so the fragment always
        // carries a payload.
        if (TextUtils.isEmpty(callParamsJsonStr)) {
            callParamsJsonStr = JSON.toJSONString(new HashMap<>());
        }

        final String domainUrl = removeStartKeyword(url, "#");
        final String changeUrl = domainUrl + "#" + notifyType + "_" + base64Encode(callParamsJsonStr);
        FNLog.d(TAG, "sendNotifyToJavaScript changeUrl: " + changeUrl);
        browserWebView.callLoadUrl(changeUrl);
    }


    /**
     * Keeps only the text before the first keyWord, dropping any old fragment; a URL without
     * keyWord comes back unchanged.
     */
    private String removeStartKeyword(String url,String keyWord){
        String rs = url;
        int index = url.indexOf(keyWord);
        if (index!=-1){
            rs = url.substring(0,index);
        }
        return rs;
    }
    /**
     * Encodes the bytes of the platform default charset with Base64.DEFAULT flags, which wrap long
     * output and end it with a line break.
     */
    private String base64Encode(String message){
        byte[] encode = Base64.encode(message.getBytes(), Base64.DEFAULT);
        return new String(encode);
    }
    /**
     * Restarts by reloading the page in the loader's WebView, if one exists.
     */
    @Override
    protected void restart(Activity activity, String param) {
        BrowserWebView browserWebView = BrowserWebViewLoader.getInstance().getH5WebView();
        if (null != browserWebView){
            browserWebView.reload();
        }
    }
}
