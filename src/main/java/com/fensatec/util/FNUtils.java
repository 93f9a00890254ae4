/*
 * SDK-wide helpers: manifest meta-data (read once through the PackageManager and kept), link and
 * package checks, the pay channel of the FN_GAME_PLATFORM, device/locale facts and the version
 * text of the float panel. Every method returns a value instead of throwing.
 */
package com.fensatec.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.fensatec.FNApplication;
import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;
import com.fensatec.conf.ConfigHelp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * All members are static. The meta-data cache is the only shared state, and it is touched only
 * inside the synchronized getMetaDataBundle.
 */
public class FNUtils {
    private static final String TAG = "FNUtils";

    /** meta-data 缓存，以及读取它时所用的 Context（Context 变化时重新读取） */
    private static Bundle sMetaData;
    private static Context sMetaDataContext;

    /**
     * The result may still be null, which both getMetaDataBundle and getVersionInfo check before
     * use.
     */
    private static Context getAppContext() {
        Context context = FNApplication.getAppContext();
        if (context == null) {
            context = FNContext.getInstance().getApplicationContext();
        }
        return context;
    }

    /**
     * 读取 Manifest 中 application 下的 meta-data，统一按字符串返回；不存在时返回 ""。
     * 数字、布尔值返回其文本，例如 android:value="30271" 返回 "30271"。
     */
    @SuppressWarnings("deprecation")
    public static String getApplicationMetaData(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // getApplicationMetaData never returns null: a missing key, bundle or value gives "", and
        // any value is turned into trimmed text. For example, a boolean true reads as "true".
        Bundle metaData = getMetaDataBundle();
        if (metaData == null) {
            return "";
        }
        // Bundle.get is deprecated, hence the suppression. It is used because a meta-data value
        // may be a String, Integer, Boolean or Float, and String.valueOf covers them all.
        Object value = metaData.get(key);
        if (value == null) {
            return "";
        }
        return String.valueOf(value).trim();
    }

    private static synchronized Bundle getMetaDataBundle() {
        Context context = getAppContext();
        if (context == null) {
            FNLog.w(TAG, "getApplicationMetaData >> no application context yet");
            return null;
        }
        // The cache is reused only for the same Context object, compared by identity; a different
        // Context forces a fresh PackageManager read.
        if (sMetaData != null && sMetaDataContext == context) {
            return sMetaData;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            sMetaData = info.metaData != null ? info.metaData : new Bundle();
            sMetaDataContext = context;
        } catch (Throwable e) {
            FNLog.e(TAG, "getApplicationMetaData >> " + e);
            // On failure the previous cache stays in place, but this call returns null, so the
            // caller answers "". A later call reads again unless its Context is the one already
            // cached.
            return null;
        }
        return sMetaData;
    }

    /**
     * http/https 且带主机名的链接才算有效。
     */
    public static boolean checkLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // The value is trimmed before parsing and the scheme is compared ignoring case, so a
            // padded HTTPS link passes. A link with no host, or any other scheme such as ftp,
            // fails.
            Uri uri = Uri.parse(url.trim());
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            return !TextUtils.isEmpty(uri.getHost());
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Flag 0 asks only for basic package info. NameNotFoundException is the ordinary
        // not-installed answer and is not logged; any other error is logged and also treated as
        // not installed. On Android 11 and later, a package hidden by package visibility rules
        // also reads as not installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Throwable e) {
            FNLog.e(TAG, "isAppInstalled >> " + packageName + " " + e);
            return false;
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 当前 FN_GAME_PLATFORM 对应的支付类型（与 FNPurchaseManager 的渠道支付一致）：
     * GP 11、OneStore 24、DouYin 29、JueFeng 202、Goat 23250、MiBilling 23251、
     * TapTap/GDT/TouTiao 及国内 Official 为 6；其他平台没有固定支付类型，返回 0。
     */
    public static int getCurrentPayType() {
        // The platform string is never null, so the switch cannot throw. A missing key, or a name
        // in different case such as gp, lands in default and returns 0.
        String platform = getApplicationMetaData("FN_GAME_PLATFORM");
        switch (platform) {
            case "GP":
                return 11;
            case "OneStore":
                return 24;
            case "DouYin":
                return 29;
            case "JueFeng":
                return 202;
            case "Goat":
                return 23250;
            case "MiBilling":
                return 23251;
            case "Official":
                return ConfigHelp.isOverseasEnv() ? 0 : 6;
            case "TapTap":
            case "GDT":
            case "TouTiao":
                return 6;
            default:
                FNLog.w(TAG, "getCurrentPayType >> no pay type for platform:" + platform);
                return 0;
        }
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            FNLog.e(TAG, "getAndroidId >> " + e);
            return "";
        }
    }

    /**
     * Google 登录的 Web Client ID（meta-data FN_GOOGLE_CLIENT_ID），未配置时为 ""。
     */
    public static String getGoogleLoginClientId() {
        return getApplicationMetaData("FN_GOOGLE_CLIENT_ID");
    }

    /**
     * 语言标签，例如 "en-US"、"zh-CN"。
     */
    public static String getLang() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * 语言，例如 "en"、"zh"。
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 时区 ID，例如 "Asia/Shanghai"。
     */
    /**
     * JSON 对象的每个字段转为字符串 map；null 时为空 map
     */
    public static Map<String, String> toStringMap(JSONObject json) {
        // optString renders every value as text. For example, {"lv":3,"vip":true} gives lv="3" and
        // vip="true", and nested objects or arrays become their JSON text.
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 例如 "v26.09.09 (3.2)"：应用版本名 + SDK 版本。
     */
    public static String getVersionInfo() {
        String versionName = "";
        // Any lookup failure leaves the name empty, which gives "v (" followed by the SDK version
        // and ")".
        Context context = getAppContext();
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (info.versionName != null) {
                    versionName = info.versionName;
                }
            } catch (Throwable e) {
                FNLog.e(TAG, "getVersionInfo >> " + e);
            }
        }
        // The fully qualified name selects the cpsdk module's BuildConfig, so the suffix is the
        // SDK's version, not the host app's.
        return "v" + versionName + " (" + com.fensatec.cpsdk.BuildConfig.FN_SDK_VERSION + ")";
    }

    /**
     * 打开链接：目标 App 已安装时交给它打开，否则用浏览器打开。
     * 参数顺序与调用方（FNFloatWindowActivity）一致：先包名，后链接；包名可为空。
     */
    public static void jumpTargetApp(Context context, String packageName, String url) {
        FNLog.d(TAG, "jumpTargetApp >> packageName:" + packageName + " url:" + url);
        if (context == null || TextUtils.isEmpty(url)) {
            FNLog.w(TAG, "jumpTargetApp >> empty url or context");
            return;
        }
        Uri uri = Uri.parse(url.trim());
        // An empty package name fails isAppInstalled and goes straight to the open below. An
        // installed app with no activity for this link throws ActivityNotFoundException and also
        // falls back to that open.
        if (isAppInstalled(context, packageName)) {
            Intent appIntent = newViewIntent(context, uri);
            appIntent.setPackage(packageName);
            try {
                context.startActivity(appIntent);
                return;
            } catch (ActivityNotFoundException e) {
                FNLog.w(TAG, "jumpTargetApp >> " + packageName + " cannot open the link, use browser");
            }
        }
        try {
            // No package is set here, so the system picks any app that handles the link. A failure
            // at this point is only logged.
            context.startActivity(newViewIntent(context, uri));
        } catch (Throwable e) {
            FNLog.e(TAG, "jumpTargetApp >> open browser failed: " + e);
        }
    }

    private static Intent newViewIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context keeps the new screen in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
