/*
 * Shares a link through the system share sheet (ACTION_SEND, text/plain). Success means the
 * share sheet was started: the system reports nothing about what the user picks there.
 */
package com.fensatec.bridge.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fensatec.common.log.FNLog;

public class NativeShareUtil {
    private static final String TAG = "NativeShareUtil";

    /**
     * onSuccess or onFail is called at most once per shareLink call, and synchronously on the
     * caller's thread.
     */
    public interface Callback<T> {
        void onSuccess(T data);

        void onFail(int code, String msg);
    }

    /**
     * 弹出系统分享面板；面板已打开时回调 onSuccess("shared")，url 为空或无法打开时回调 onFail(-1, msg)。
     */
    public static void shareLink(Activity activity, String title, String url, Callback<String> callback) {
        FNLog.d(TAG, "shareLink >> title:" + title + " url:" + url);
        if (TextUtils.isEmpty(url)) {
            fail(callback, "url is empty");
            return;
        }
        // The url is checked first, so an empty url is the reason reported when both checks would
        // fail.
        if (activity == null || activity.isFinishing()) {
            fail(callback, "activity is not available");
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        if (!TextUtils.isEmpty(title)) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        try {
            activity.startActivity(Intent.createChooser(sendIntent, title));
        } catch (Throwable e) {
            // Any failure to start the chooser, such as a missing handler, is reported as code -1
            // with the exception message.
            fail(callback, "cannot start share: " + e.getMessage());
            return;
        }
        if (callback != null) {
            callback.onSuccess("shared");
        }
    }

    /**
     * Every failure uses code -1, so callers can tell the reasons apart only by msg.
     */
    private static void fail(Callback<String> callback, String msg) {
        FNLog.e(TAG, "shareLink >> " + msg);
        if (callback != null) {
            callback.onFail(-1, msg);
        }
    }
}
