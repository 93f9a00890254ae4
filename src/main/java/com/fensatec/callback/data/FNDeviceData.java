/*
 * Snapshot of device and locale values taken once in the constructor and kept in final fields, so
 * later changes to the locale or time zone are not reflected. Null Build strings and a missing
 * platform meta-data value become "". Language and country come from the first configured app
 * locale, or from the JVM default when there is none. The getters only read the stored values.
 */
package com.fensatec.callback.data;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.fensatec.util.FNUtils;

import java.util.Locale;

/**
 * 设备信息，创建时采集：系统、品牌、机型、厂商、语言、国家/地区、时区与游戏平台。
 */
public class FNDeviceData {
    private final String os;
    private final String brand;
    private final String model;
    private final String manufacturer;
    private final String language;
    private final String country;
    private final String timeZone;
    /**
     * 游戏平台，来自 meta-data FN_GAME_PLATFORM（GP、OneStore、TapTap ...）
     */
    private final String platform;

    public FNDeviceData(Context context) {
        os = "android";
        brand = nonNull(Build.BRAND);
        model = nonNull(Build.MODEL);
        manufacturer = nonNull(Build.MANUFACTURER);
        Locale locale = getLocale(context);
        // Locale returns "" rather than null for a missing part, so a locale of just "en" yields
        // an empty country.
        language = locale.getLanguage();
        country = locale.getCountry();
        // The time zone skips nonNull and is stored exactly as FNUtils returns it.
        timeZone = FNUtils.getTimeZone();
        platform = nonNull(FNUtils.getApplicationMetaData("FN_GAME_PLATFORM"));
    }

    /**
     * 优先取应用当前配置的语言，取不到时用系统默认
     */
    private static Locale getLocale(Context context) {
        Locale locale = null;
        if (context != null) {
            Configuration configuration = context.getResources().getConfiguration();
            // LocaleList exists only from API 24; older versions expose only the single deprecated
            // locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The isEmpty check keeps get(0) from being called on an empty LocaleList.
                if (!configuration.getLocales().isEmpty()) {
                    locale = configuration.getLocales().get(0);
                }
            } else {
                locale = configuration.locale;
            }
        }
        return locale != null ? locale : Locale.getDefault();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public String getOs() {
        return os;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getPlatform() {
        return platform;
    }
}
