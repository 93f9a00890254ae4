/*
 * Routes SDK log messages to Android's Log under a tag built from FNSdk, in three tiers. The
 * public* methods always print. The plain v/d/i/w/e methods and the private* methods print only
 * when debug output is on, which is when SHOW_STATE (set by setDebug or checkDebug) is true or
 * when the tag was loggable at VERBOSE as the class loaded. Every path ends in log, which adds the
 * tag, replaces empty text with "null" and splits long text into chunks of at most LOG_MAX_LENGTH
 * characters. The toast helpers follow the same gating and log each toast before posting it to the
 * UI thread, and markDebugTipsByDay records in SharedPreUtil which tips were already printed
 * today.
 */
package com.fensatec.common.log;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.fensatec.common.data.SharedPreUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FNLog {
    private static final String TAG_LOG = "FNSdk";
    /**
     * Runtime debug switch: setDebug and checkDebug write it, and every gated log and toast call
     * reads it.
     */
    private static boolean SHOW_STATE = false;
    /**
     * Evaluated only once, when the class is initialized, so changing the log property later never
     * changes this value; only checkDebug can copy a later change into SHOW_STATE.
     */
    private static final boolean SHOW_STATE_SDCARD = isDebug();
    // CHECKSTYLE IGNORE MagicNumber FOR NEXT 1 LINE
    private static final int LOG_MAX_LENGTH = 3000;
    private static final String MARK_DEBUG_TIPS = "[DebugTips]";

    /**
     * Reports whether TAG_LOG is loggable at VERBOSE and logs which case applied; its only caller
     * is the initializer of SHOW_STATE_SDCARD.
     */
    private static boolean isDebug() {
        if (Log.isLoggable(TAG_LOG, Log.VERBOSE)) {
            Log.d(TAG_LOG, "FN LOG >> isLoggable:true");
            return true;
        }
        Log.w(TAG_LOG, "FN LOG >> Formal Model ~");
        return false;
    }

    public static void setDebug(boolean isDebug) {
        Log.d(TAG_LOG, "FN LOG setDebug = " + isDebug);
        SHOW_STATE = isDebug;
    }

    /**
     * Re-reads VERBOSE loggability into SHOW_STATE. It returns early when either flag is already
     * on, so it can switch debug output on but never switches it off.
     */
    public static void checkDebug() {
        if (SHOW_STATE || SHOW_STATE_SDCARD) {
            return;
        }
        Log.v(TAG_LOG, "FN LOG checkDebug >>");
        SHOW_STATE = Log.isLoggable(TAG_LOG, Log.VERBOSE);
        if (SHOW_STATE) {
            Log.i(TAG_LOG, "FN LOG checkDebug >> isLoggable:true");
        }
    }

    /**
     * 带[DebugTips]标记打印警告级别的debug信息
     */
    public static void markDebugTips(String tag, String msg) {
        // Goes through protectedLog, so nothing prints unless debug output is on.
        protectedLog(Log.WARN, tag, MARK_DEBUG_TIPS + " " + msg);
    }

    /**
     * 每天首次以INFO级别打印debug信息，当天之后以VERBOSE级别打印
     */
    public static void markDebugTipsByDay(Context context, String tipsId, String tag, String msg) {
        // The key joins the tip id with today's date as eight digits in the default locale, so
        // tipsId "pay" gives keys starting with "DebugTipsByDay_pay_" and a new key each calendar
        // day.
        Date currentDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String dateStr = dateFormat.format(currentDate);
        String keyPrefix = "DebugTipsByDay_" + tipsId + "_";
        String keyStr = keyPrefix + dateStr;
        // A stored true under today's key means this tip was already printed today, so the repeat
        // is demoted to VERBOSE through privateLog.
        boolean isShown = SharedPreUtil.getBoolean(context, keyStr, false);
        if (isShown) {
            privateLog(Log.VERBOSE, tag, "[" + keyStr + "] " + msg);
            return;
        }
        // The first print of the day is still gated by debug state, but the key below is recorded
        // either way, so a tip hidden by the gate counts as shown.
        protectedLog(Log.INFO, tag, "[" + keyStr + "] " + msg);

        // 清理旧key
        Map<String, ?> all = SharedPreUtil.getAll(context);
        if (all != null) {
            Set<String> allKeys = all.keySet();
            if (!allKeys.isEmpty()) {
                for (String keyStrTem : allKeys) {
                    if (keyStrTem.startsWith(keyPrefix) && keyStrTem.length() == keyStr.length()) {
                        SharedPreUtil.removeKey(context, keyStrTem);
                    }
                }
            }
        }
        // Written after the sweep so the sweep cannot remove it.
        SharedPreUtil.putBoolean(context, keyStr, true);
    }

    public static void publicV(String msg) {
        publicV(null, msg);
    }

    /**
     * This overload and the other (String, Object) overloads pass null as the tag, so the tag
     * argument becomes the leading message text and the object is appended through
     * getObjectToString.
     */
    public static void publicV(String tag, Object msg) {
        publicV(null, tag, msg);
    }

    /**
     * Public tier: printed whatever the debug state.
     */
    public static void publicV(String tag, String msg) {
        publicLog(Log.VERBOSE, tag, msg);
    }

    public static void publicV(String tag, String msg, Object msgObj) {
        publicLog(Log.VERBOSE, tag, msg + getObjectToString(msgObj));
    }

    public static void publicD(String msg) {
        publicD(null, msg);
    }

    public static void publicD(String tag, Object msg) {
        publicD(null, tag, msg);
    }

    public static void publicD(String tag, String msg) {
        publicLog(Log.DEBUG, tag, msg);
    }

    public static void publicD(String tag, String msg, Object msgObj) {
        publicLog(Log.DEBUG, tag, msg + getObjectToString(msgObj));
    }

    public static void publicI(String msg) {
        publicI(null, msg);
    }

    public static void publicI(String tag, Object msg) {
        publicI(null, tag, msg);
    }

    public static void publicI(String tag, String msg) {
        publicLog(Log.INFO, tag, msg);
    }

    public static void publicI(String tag, String msg, Object msgObj) {
        publicLog(Log.INFO, tag, msg + getObjectToString(msgObj));
    }

    public static void publicW(String msg) {
        publicW(null, msg);
    }

    public static void publicW(String tag, Object msg) {
        publicW(null, tag, msg);
    }

    public static void publicW(String tag, String msg) {
        publicLog(Log.WARN, tag, msg);
    }

    public static void publicW(String tag, String msg, Object msgObj) {
        publicLog(Log.WARN, tag, msg + getObjectToString(msgObj));
    }

    public static void publicE(String msg) {
        publicE(null, msg);
    }

    public static void publicE(String tag, Object msg) {
        publicE(null, tag, msg);
    }

    public static void publicE(String tag, String msg) {
        publicLog(Log.ERROR, tag, msg);
    }

    public static void publicE(String tag, String msg, Object msgObj) {
        publicLog(Log.ERROR, tag, msg + getObjectToString(msgObj));
    }

    public static void v(String msg) {
        v(null, msg);
    }

    public static void v(String tag, Object msg) {
        v(null, tag, msg);
    }

    /**
     * Plain tier: gated on debug state through protectedLog.
     */
    public static void v(String tag, String msg) {
        protectedLog(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, String msg, Object msgObj) {
        protectedLog(Log.VERBOSE, tag, msg + getObjectToString(msgObj));
    }

    public static void d(String msg) {
        d(null, msg);
    }

    public static void d(String tag, Object msg) {
        d(null, tag, msg);
    }

    public static void d(String tag, String msg) {
        protectedLog(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Object msgObj) {
        protectedLog(Log.DEBUG, tag, msg + getObjectToString(msgObj));
    }

    public static void i(String msg) {
        i(null, msg);
    }

    public static void i(String tag, Object msg) {
        i(null, tag, msg);
    }

    public static void i(String tag, String msg) {
        protectedLog(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg, Object msgObj) {
        protectedLog(Log.INFO, tag, msg + getObjectToString(msgObj));
    }

    public static void w(String msg) {
        w(null, msg);
    }

    public static void w(String tag, Object msg) {
        w(null, tag, msg);
    }

    public static void w(String tag, String msg) {
        protectedLog(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Object msgObj) {
        protectedLog(Log.WARN, tag, msg + getObjectToString(msgObj));
    }

    public static void e(String msg) {
        e(null, msg);
    }

    public static void e(String tag, Object msg) {
        e(null, tag, msg);
    }

    public static void e(String tag, String msg) {
        protectedLog(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Object msgObj) {
        protectedLog(Log.ERROR, tag, msg + getObjectToString(msgObj));
    }

    public static void privateV(String msg) {
        privateV(null, msg);
    }

    public static void privateV(String tag, Object msg) {
        privateV(null, tag, msg);
    }

    /**
     * Private tier: privateLog applies the same debug-state gate as protectedLog.
     */
    public static void privateV(String tag, String msg) {
        privateLog(Log.VERBOSE, tag, msg);
    }

    public static void privateV(String tag, String msg, Object msgObj) {
        privateLog(Log.VERBOSE, tag, msg + getObjectToString(msgObj));
    }

    public static void privateD(String msg) {
        privateD(null, msg);
    }

    public static void privateD(String tag, Object msg) {
        privateD(null, tag, msg);
    }

    public static void privateD(String tag, String msg) {
        privateLog(Log.DEBUG, tag, msg);
    }

    public static void privateD(String tag, String msg, Object msgObj) {
        privateLog(Log.DEBUG, tag, msg + getObjectToString(msgObj));
    }

    public static void privateI(String msg) {
        privateI(null, msg);
    }

    public static void privateI(String tag, Object msg) {
        privateI(null, tag, msg);
    }

    public static void privateI(String tag, String msg) {
        privateLog(Log.INFO, tag, msg);
    }

    public static void privateI(String tag, String msg, Object msgObj) {
        privateLog(Log.INFO, tag, msg + getObjectToString(msgObj));
    }

    public static void privateW(String msg) {
        privateW(null, msg);
    }

    public static void privateW(String tag, Object msg) {
        privateW(null, tag, msg);
    }

    public static void privateW(String tag, String msg) {
        privateLog(Log.WARN, tag, msg);
    }

    public static void privateW(String tag, String msg, Object msgObj) {
        privateLog(Log.WARN, tag, msg + getObjectToString(msgObj));
    }

    public static void privateE(String msg) {
        privateE(null, msg);
    }

    public static void privateE(String tag, Object msg) {
        privateE(null, tag, msg);
    }

    public static void privateE(String tag, String msg) {
        privateLog(Log.ERROR, tag, msg);
    }

    public static void privateE(String tag, String msg, Object msgObj) {
        privateLog(Log.ERROR, tag, msg + getObjectToString(msgObj));
    }

    protected static void publicLog(int level, String tag, String msg) {
        // Passing true means output never depends on debug state.
        log(level, tag, msg, true);
    }

    protected static void protectedLog(int level, String tag, String msg) {
        log(level, tag, msg, SHOW_STATE || SHOW_STATE_SDCARD);
    }

    protected static void privateLog(int level, String tag, String msg) {
        log(level, tag, msg, SHOW_STATE || SHOW_STATE_SDCARD);
    }

    /**
     * Returns at once when the gate is closed. With a tag, the Android tag becomes FNSdk_<tag> and
     * the tag is also repeated at the start of the text. Text longer than LOG_MAX_LENGTH is
     * emitted in pieces: 7000 characters print as 3000, 3000 and 1000.
     */
    private static void log(int level, String tag, String msg, boolean checkShowState) {
        if (!checkShowState) {
            return;
        }
        String msg1 = msg;
        // Null or empty text prints as the literal "null", so every call that passes the gate
        // prints at least one line.
        if (TextUtils.isEmpty(msg1)) {
            msg1 = "null";
        }

        String logTag = TAG_LOG;
        if (!TextUtils.isEmpty(tag)) {
            logTag = TAG_LOG + "_" + tag;
            // Rebuilt from the original msg, not msg1, so with a tag a null msg prints "tag :
            // null" while an empty msg prints "tag : ".
            msg1 = tag + " : " + msg;
        }
        // 按最大长度分段输出
        while (!TextUtils.isEmpty(msg1)) {
            // Each pass takes at most LOG_MAX_LENGTH characters from the front, for example the
            // whole of a 500-character remainder.
            final int maxLen = Math.min(msg1.length(), LOG_MAX_LENGTH);
            final String logContent = msg1.substring(0, maxLen);
            switch (level) {
                case Log.VERBOSE:
                    Log.v(logTag, logContent);
                    break;
                case Log.DEBUG:
                    Log.d(logTag, logContent);
                    break;
                case Log.INFO:
                    Log.i(logTag, logContent);
                    break;
                case Log.WARN:
                    Log.w(logTag, logContent);
                    break;
                case Log.ERROR:
                    Log.e(logTag, logContent);
                    break;
                case Log.ASSERT:
                    Log.wtf(logTag, logContent);
                    break;
                // Levels outside VERBOSE..ASSERT print nothing, but the loop still consumes the
                // text, so it still ends.
                default:
                    break;
            }
            try {
                // On the last chunk substring(maxLen) returns an empty string, which ends the
                // while loop.
                msg1 = msg1.substring(maxLen);
            } catch (Exception e) {
                msg1 = null;
            }
        }
    }

    public static void toast(Activity activity, int resId) {
        toast(activity, resId, false);
    }

    /**
     * The public toast overloads pass true for checkShowState, so they show whatever the debug
     * state.
     */
    public static void toast(Activity activity, int resId, boolean isLong) {
        toast(activity, resId, isLong, true);
    }

    public static void toast(Activity activity, int resId, boolean isLong, boolean checkShowState) {
        toast(activity, activity.getString(resId), isLong, checkShowState);
    }

    public static void toast(Activity activity, String msg) {
        toast(activity, msg, false);
    }

    public static void toast(Activity activity, String msg, boolean isLong) {
        toast(activity, msg, isLong, true);
    }

    public static void protectedToast(Activity activity, int resId) {
        protectedToast(activity, resId, false);
    }

    public static void protectedToast(Activity activity, int resId, boolean isLong) {
        protectedToast(activity, activity.getString(resId), isLong);
    }

    public static void protectedToast(Activity activity, String msg) {
        protectedToast(activity, msg, false);
    }

    public static void protectedToast(Activity activity, String msg, boolean isLong) {
        // Gated by the same debug flags as protectedLog.
        toast(activity, msg, isLong, SHOW_STATE || SHOW_STATE_SDCARD);
    }

    /**
     * The text is logged through i before the null-activity check, so that log line is also
     * subject to the debug gate. The Toast is created and shown on the UI thread through
     * runOnUiThread, centered on screen.
     */
    private static void toast(Activity activity, String msg, boolean isLong, boolean checkShowState) {
        if (!checkShowState) {
            return;
        }
        i("Toast", msg);

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    /**
     * Pads the value with a space on each side so it reads apart from the message before it; null
     * becomes " null ".
     */
    private static String getObjectToString(Object msgObj) {
        if (msgObj == null) {
            return " null ";
        }
        return " " + msgObj + " ";
    }
}
