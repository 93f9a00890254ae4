/*
 * Restarts the app: finds the package's launcher activity, starts it in a fresh task and kills
 * the current process, so the game comes back cold.
 */
package com.fensatec.common.runtime;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.fensatec.common.log.FNLog;

/**
 * Static helpers; killProcessRestart is the entry point and getMainActivityClass supplies its
 * default target.
 */
public class RestartPackage {
    private static final String TAG = "RestartPackage";

    /**
     * 本包启动 Activity（LAUNCHER）的类名，找不到时返回 ""。
     */
    public static String getMainActivityClass(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // getLaunchIntentForPackage returns null when the package declares no LAUNCHER
            // activity, which leads to the empty string below.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null && launch.getComponent() != null) {
                return launch.getComponent().getClassName();
            }
        } catch (Throwable e) {
            FNLog.e(TAG, "getMainActivityClass >> " + e);
        }
        return "";
    }

    /**
     * 以 NEW_TASK|CLEAR_TASK 启动 activityClass（为空时用启动 Activity），然后结束当前进程。
     */
    public static void killProcessRestart(Context context, String activityClass) {
        if (context == null) {
            FNLog.e(TAG, "killProcessRestart >> no context");
            return;
        }
        // An explicit class wins; null or "" falls back to the launcher class found by
        // getMainActivityClass.
        String className = TextUtils.isEmpty(activityClass) ? getMainActivityClass(context) : activityClass;
        if (TextUtils.isEmpty(className)) {
            FNLog.e(TAG, "killProcessRestart >> no activity to restart, abort");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context.getPackageName(), className));
        // CLEAR_TASK takes effect only together with NEW_TASK; the pair drops the old task so the
        // restarted activity becomes its only entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            FNLog.e(TAG, "killProcessRestart >> start " + className + " failed: " + e);
            // Returning here keeps the process alive when the start fails, so the app is not
            // killed with nothing launched.
            return;
        }
        FNLog.i(TAG, "killProcessRestart >> " + className + " started, kill pid " + Process.myPid());
        // Killing comes after startActivity has been handed to the system, which then starts the
        // activity in a fresh process.
        Process.killProcess(Process.myPid());
    }
}
