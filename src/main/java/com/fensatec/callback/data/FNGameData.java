/*
 * Collects package version data, cached device ids and three environment flags, all once, at
 * construction. Package info comes from the given activity or, when that is null, from the
 * application context in FNContext; if neither exists or the lookup fails, the versions stay ""
 * and the times stay 0. The device ids are read from the FNDeviceIdCache singleton as they stand
 * at that moment. The proxy, emulator and root flags are heuristics over a system property, Build
 * fields and file paths.
 */
package com.fensatec.callback.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;
import com.fensatec.util.device_id.FNDeviceIdCache;
import com.fensatec.util.device_id.FNDeviceIdManager;

import java.io.File;
import java.util.Locale;

/**
 * 游戏包与运行环境信息，创建时采集：版本号、安装/更新时间、设备 id（OAID、Guid、DRMID），
 * 以及是否走代理、是否模拟器、是否 root。
 */
public class FNGameData {
    private static final String TAG = "FNGameData";

    /**
     * 常见的 su 安装位置
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/vendor/bin/su"
    };

    /**
     * These defaults remain when the package lookup is skipped or fails, which is why these four
     * fields are not final.
     */
    private String versionCode = "";
    private String versionName = "";
    private long firstInstallTime;
    private long lastUpdateTime;
    private final String oaid;
    private final String guid;
    private final String drmid;
    private final boolean isPxy;
    private final boolean isEmulator;
    private final boolean isRoot;

    public FNGameData(Activity activity) {
        Context context = activity != null ? activity : FNContext.getInstance().getApplicationContext();
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // From API 28 getLongVersionCode also carries versionCodeMajor in its high 32
                // bits; older versions only have the int versionCode. With no major part and
                // versionCode 42, both paths give "42".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = String.valueOf(info.getLongVersionCode());
                } else {
                    versionCode = String.valueOf(info.versionCode);
                }
                // versionName can be absent from the manifest, so null becomes "".
                versionName = info.versionName == null ? "" : info.versionName;
                firstInstallTime = info.firstInstallTime;
                lastUpdateTime = info.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                FNLog.e(TAG, "getPackageInfo fail: " + e.getMessage());
            }
        }
        FNDeviceIdCache cache = FNDeviceIdCache.getInstance();
        oaid = cache.getDeviceId(FNDeviceIdManager.OAID);
        guid = cache.getDeviceId(FNDeviceIdManager.Guid);
        drmid = cache.getDeviceId(FNDeviceIdManager.DRMID);
        // Only the JVM-wide http.proxyHost property is read; https.proxyHost and per-connection
        // proxies are not consulted.
        isPxy = !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
        isEmulator = checkEmulator();
        isRoot = checkRoot();
    }

    /**
     * 根据 Build 信息判断是否为模拟器（官方模拟器、Genymotion、常见国产模拟器）
     */
    private static boolean checkEmulator() {
        // Each field is lower-cased with Locale.ROOT and null becomes "", so the checks below
        // never hit null and stay case-insensitive even under a Turkish default locale.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // One match is enough. For example, hardware "ranchu" alone makes the result true, while a
        // generic brand counts only when the device is generic too.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("google_sdk")
                || product.startsWith("sdk_")
                || product.contains("vbox")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox")
                || hardware.contains("nox");
    }

    /**
     * 存在 su 可执行文件即视为已 root
     */
    private static boolean checkRoot() {
        for (String path : SU_PATHS) {
            // The search stops at the first path that exists; a path this process cannot see
            // counts as absent.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getOaid() {
        return oaid;
    }

    public String getGuid() {
        return guid;
    }

    public String getDrmid() {
        return drmid;
    }

    public boolean isPxy() {
        return isPxy;
    }

    public boolean isEmulator() {
        return isEmulator;
    }

    public boolean isRoot() {
        return isRoot;
    }
}
