/*
 * Looks up phone hardware identifiers, and every lookup returns an empty string instead of
 * throwing when it cannot get a value. getDeviceId first asks the system-API method and falls back
 * to reflective calls on hidden TelephonyManager methods only when that result is empty. getIMEI2
 * compares the per-slot results of getImeiOrMeid with getIMEI1 to pick a second, different
 * identifier. All methods are static and keep no state.
 */
package com.fensatec.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class IMEIUtil {

    /**
     * Calls the hidden android.os.SystemProperties.get(key, default) through reflection with an
     * empty default, so an unset key and any reflection failure both give an empty string; the
     * receiver passed to invoke is ignored because get is static.
     */
    private static String getSystemPropertyByReflect(String key)
    {
        try {
            @SuppressLint("PrivateApi")
            Class<?> clz = Class.forName("android.os.SystemProperties");
            return (String) clz.getMethod("get", String.class, String.class).invoke(clz, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImeiOnly(Context context, int simIdx)
    {return "";
    }

    public static String getImeiOrMeid(Context context, int simIdx)
    {return "";
    }

    public static String getMeidOnly(Context context, int simIdx)
    {return "";
    }

    public static String getIMEI1(Context context)
    {return getImeiOrMeid(context, 0);}

    /**
     * Returns an identifier that differs from getIMEI1: an empty first identifier returns empty at
     * once, slot 1 is preferred over slot 0, and if both equal the first there is no distinct
     * second id; e.g. first A, slot 0 A, slot 1 B gives B. TextUtils.equals counts two nulls as
     * equal.
     */
    public static String getIMEI2(Context context)
    {
        String imei1 = getIMEI1(context);
        if (TextUtils.isEmpty(imei1)) {
            return "";
        }

        String slot0Imei = getImeiOrMeid(context, 0);
        String slot1Imei = getImeiOrMeid(context, 1);
        if (!TextUtils.equals(slot1Imei, imei1)) {
            return slot1Imei;
        }
        if (!TextUtils.equals(slot0Imei, imei1)) {
            return slot0Imei;
        }
        return "";

    }

    public static String getDeviceIdFromSystemApi(Context context)
    {
        return "";
    }

    public static String getDeviceIdFromSystemApi(Context context, int simIdx)
    {
        return "";
    }

    /**
     * The system-API result wins and reflection runs only when it is null or empty; reflective
     * failures also come back as an empty string, so no exception leaves this method.
     */
    public static String getDeviceId(Context context) {
        String deviceId = getDeviceIdFromSystemApi(context);
        if(TextUtils.isEmpty(deviceId)){
            deviceId = getDeviceIdByReflect(context);
        }
        return deviceId;
    }

    /**
     * Same fallback order as the single-argument version, with simIdx passed to both lookups as
     * the slot index.
     */
    public static String getDeviceId(Context context, int simIdx) {
        String deviceId = getDeviceIdFromSystemApi(context, simIdx);
        if(TextUtils.isEmpty(deviceId)){
            deviceId = getDeviceIdByReflect(context, simIdx);
        }
        return deviceId;
    }

    // Reads the device id through hidden TelephonyManager / IPhoneSubInfo methods
    @SuppressLint({"MissingPermission", "HardwareIds", "PrivateApi"})
    public static String getDeviceIdByReflect(Context context) {
        // From Lollipop on, the slot comes from the hidden getDefaultSim and goes to the hidden
        // getDeviceId(int); earlier releases read the id from the IPhoneSubInfo object returned by
        // getSubscriberInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                TelephonyManager phone = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                Method getDefaultSim = TelephonyManager.class.getDeclaredMethod("getDefaultSim");
                Object simCard = getDefaultSim.invoke(phone);
                Method getDeviceId = TelephonyManager.class.getDeclaredMethod("getDeviceId", int.class);
                // A null result makes toString throw NullPointerException, which the Throwable
                // catch turns into an empty string.
                return getDeviceId.invoke(phone, simCard).toString();
            } catch (Throwable throwable) {
                return "";
            }
        } else {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                Class<?> cls = Class.forName("com.android.internal.telephony.IPhoneSubInfo");
                Object obj = null;
                Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberInfo");
                // getDeclaredMethod can return a non-public method, which invoke would reject
                // without setAccessible(true).
                method.setAccessible(true);
                obj = method.invoke(telephonyManager);
                return cls.getDeclaredMethod("getDeviceId").invoke(obj).toString();
            } catch (Throwable throwable) {
                return "";
            }
        }
    }

    @SuppressLint({"HardwareIds", "PrivateApi"})
    public static String getDeviceIdByReflect(Context context, int simIdx) {
        try {
            TelephonyManager phone = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getMethod only finds a public getDeviceId(int) on the runtime class or its
            // supertypes; any failure, including a null result, ends in the empty-string catch.
            return phone.getClass().getMethod("getDeviceId", int.class).invoke(phone, simIdx).toString();
        } catch (Throwable throwable) {
            return "";
        }
    }


}
