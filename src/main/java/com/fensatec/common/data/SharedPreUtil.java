/*
 * Static get/put over the SDK's single SharedPreferences file "fn_sdk_sp". Writes are committed
 * synchronously, because callers such as the restart flow kill the process right after writing.
 * A null context falls back to the application context; a value stored with another type reads
 * as the default.
 */
package com.fensatec.common.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fensatec.FNApplication;
import com.fensatec.common.log.FNLog;

import java.util.Map;

/**
 * Each helper resolves the preferences through getSp, so every call returns the default or does
 * nothing when no context can be found, and a null key is handled the same way.
 */
public class SharedPreUtil {
    private static final String TAG = "SharedPreUtil";
    private static final String SP_NAME = "fn_sdk_sp";

    /**
     * Returns the private preferences for the given context, or for the application context when
     * the argument is null; it is null only when both are missing, and every caller checks for
     * that before use.
     */
    private static SharedPreferences getSp(Context context) {
        Context ctx = context != null ? context : FNApplication.getAppContext();
        if (ctx == null) {
            FNLog.w(TAG, "no context, SharedPreferences unavailable");
            return null;
        }
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean containsKey(Context context, String key) {
        SharedPreferences sp = getSp(context);
        // A null key reports false without asking the preferences.
        return sp != null && key != null && sp.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = getSp(context);
        // Null when there is no context; otherwise the preferences' own map, which per the Android
        // contract the caller must not modify.
        return sp == null ? null : sp.getAll();
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences sp = getSp(context);
        if (sp == null || key == null) {
            return;
        }
        // Removal goes through the same synchronous commit as the puts.
        sp.edit().remove(key).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = getSp(context);
        if (sp == null || key == null) {
            return defValue;
        }
        try {
            return sp.getString(key, defValue);
        } catch (ClassCastException e) {
            FNLog.w(TAG, "getString >> " + key + " is not a String");
            return defValue;
        }
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = getSp(context);
        if (sp == null || key == null) {
            return;
        }
        // SharedPreferences treats a null value as a removal, so a later getString returns
        // defValue.
        sp.edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = getSp(context);
        if (sp == null || key == null) {
            return defValue;
        }
        try {
            // A boolean stored as the string "true" does not convert; it lands in this catch and
            // yields defValue.
            return sp.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            FNLog.w(TAG, "getBoolean >> " + key + " is not a boolean");
            return defValue;
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getSp(context);
        if (sp == null || key == null) {
            return;
        }
        sp.edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = getSp(context);
        if (sp == null || key == null) {
            return defValue;
        }
        try {
            // getInt on a key written by putLong throws ClassCastException, so getInt and getLong
            // are not interchangeable for the same key.
            return sp.getInt(key, defValue);
        } catch (ClassCastException e) {
            FNLog.w(TAG, "getInt >> " + key + " is not an int");
            return defValue;
        }
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = getSp(context);
        if (sp == null || key == null) {
            return;
        }
        sp.edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = getSp(context);
        if (sp == null || key == null) {
            return defValue;
        }
        try {
            return sp.getLong(key, defValue);
        } catch (ClassCastException e) {
            FNLog.w(TAG, "getLong >> " + key + " is not a long");
            return defValue;
        }
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = getSp(context);
        if (sp == null || key == null) {
            return;
        }
        sp.edit().putLong(key, value).commit();
    }
}
