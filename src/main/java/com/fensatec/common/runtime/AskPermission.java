/*
 * Runtime permission requests of the SDK. The result arrives in the activity's
 * onRequestPermissionsResult with the given request code.
 */
package com.fensatec.common.runtime;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fensatec.common.log.FNLog;

public class AskPermission {
    private static final String TAG = "AskPermission";

    /**
     * Android 13 (API 33) 起通知需要 POST_NOTIFICATIONS 运行时权限：未授予时申请一次；更低版本无需申请。
     */
    public static void checkNotification(final Activity activity, final int requestCode) {
        // A finishing activity cannot show the system permission dialog, so the request is dropped
        // with a warning.
        if (activity == null || activity.isFinishing()) {
            FNLog.w(TAG, "checkNotification >> no activity");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            FNLog.d(TAG, "checkNotification >> not needed below API 33");
            return;
        }
        // When permission is already granted no request is made, so the activity's
        // onRequestPermissionsResult is not called and callers must not wait for it.
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            FNLog.d(TAG, "checkNotification >> granted");
            return;
        }
        FNLog.i(TAG, "checkNotification >> request POST_NOTIFICATIONS, requestCode:" + requestCode);
        // requestPermissions is called on the UI thread; runOnUiThread runs it at once when
        // already there and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the request are only logged, so a caller on another thread never
                // sees them.
                try {
                    activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
                } catch (Throwable e) {
                    FNLog.e(TAG, "checkNotification >> " + e);
                }
            }
        });
    }
}
