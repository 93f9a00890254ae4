/*
 * Holds the SDK's environment switches and spreads the server's init configuration over the config
 * holders. Base URL and test flag are read from application meta-data on each call; the overseas
 * flag follows meta-data until initConfig has seen "oversea" and then follows the server value.
 * initConfig hands each present section to its owner: links to GameCnfV1, aihelp to AiHhelpCnf,
 * game_conf to GameConf, adjust to FNAdjustInfo and the event sections to EventHelp.
 */
package com.fensatec.conf;

import android.text.TextUtils;

import com.fensatec.FNAdjustInfo;
import com.fensatec.common.log.FNLog;
import com.fensatec.help.EventHelp;
import com.fensatec.util.FNUtils;

import org.json.JSONObject;

/**
 * SDK 环境与服务端配置入口：服务端地址、测试/海外环境，以及把 /sdk/init 下发的配置分发到各配置类。
 */
public class ConfigHelp {
    private static final String TAG = "ConfigHelp";

    /**
     * 服务端下发的 "oversea" 标记；收到配置前为 null。
     */
    private static volatile Boolean sOversea = null;

    /**
     * SDK 服务端地址（meta-data FN_CGI_PREFIX），不带结尾的 "/"。
     */
    public static String getSdkBaseUrl() {
        String url = FNUtils.getApplicationMetaData("FN_CGI_PREFIX");
        // Strips every trailing slash, so a prefix ending in ".../api//" becomes ".../api".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * meta-data FN_DEBUG 为 "true" 时是测试环境。
     */
    public static boolean isTestEnv() {
        return "true".equals(FNUtils.getApplicationMetaData("FN_DEBUG"));
    }

    /**
     * 以服务端配置的 "oversea" 为准；收到配置前按 FN_GAME_PLATFORM 是否为 "GP" 判断。
     */
    public static boolean isOverseasEnv() {
        // Read once into a local so the null check and the return use the same value while
        // initConfig may be writing it.
        Boolean oversea = sOversea;
        if (oversea != null) {
            return oversea;
        }
        return "GP".equals(FNUtils.getApplicationMetaData("FN_GAME_PLATFORM"));
    }

    /**
     * 应用 /sdk/init 下发的配置：海外标记、链接、AIHelp、游戏配置、Adjust 事件 token、事件名。
     * 缺少的部分保持原值。
     */
    public static void initConfig(JSONObject data) {
        if (data == null) {
            FNLog.w(TAG, "initConfig >> data is null");
            return;
        }
        FNLog.d(TAG, "initConfig >> " + data);
        if (data.has("oversea")) {
            // A value that is neither a boolean nor "true"/"false" text reads as false.
            sOversea = data.optBoolean("oversea");
        }

        JSONObject links = data.optJSONObject("links");
        if (links != null) {
            GameCnfV1.getInstance().init(links);
        }

        JSONObject aiHelp = data.optJSONObject("aihelp");
        if (aiHelp != null) {
            AiHhelpCnf.getInstance().init(aiHelp);
        }

        JSONObject gameConf = data.optJSONObject("game_conf");
        if (gameConf != null) {
            // close_bind keeps its current value when absent, but qq_group_url is reset to "" when
            // absent.
            GameConf.isCloseBind = gameConf.optBoolean("close_bind", GameConf.isCloseBind);
            GameConf.qqGroupUrl = gameConf.optString("qq_group_url", "");
        }

        JSONObject adjust = data.optJSONObject("adjust");
        if (adjust != null) {
            FNAdjustInfo.activeToken = adjust.optString("active", "");
            FNAdjustInfo.registerToken = adjust.optString("register", "");
            FNAdjustInfo.loginToken = adjust.optString("login", "");
            FNAdjustInfo.createRoleToken = adjust.optString("create_role", "");
            FNAdjustInfo.gameTimeToken = adjust.optString("game_time", "");
            FNAdjustInfo.payToken = adjust.optString("pay", "");
        }

        // Either key triggers init, which also clears the other section when its key is missing.
        if (data.has("events") || data.has("firebase_events")) {
            EventHelp.init(data.optJSONObject("events"), data.optJSONArray("firebase_events"));
        }
        FNLog.i(TAG, "initConfig >> oversea:" + isOverseasEnv()
                + " homeUrl:" + GameCnfV1.getInstance().getHomeUrl()
                + " aiHelp:" + !TextUtils.isEmpty(AiHhelpCnf.getInstance().getAppid()));
    }
}
