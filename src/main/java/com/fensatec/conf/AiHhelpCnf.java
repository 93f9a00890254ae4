/*
 * Process-wide holder of the AIHelp customer-service settings: ConfigHelp.initConfig passes the
 * "aihelp" object to init, which replaces the appid and the entrance map, and readers such as
 * FNCustomerService get "" for anything missing.
 */
package com.fensatec.conf;

import com.fensatec.common.log.FNLog;
import com.fensatec.util.FNUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * AIHelp 客服配置（服务端配置 "aihelp"）：appid 与各入口 id，
 * 入口 key 为 "account"、"pay"、"guide"、"feedback"、"others"。
 */
public class AiHhelpCnf {
    private static final String TAG = "AiHhelpCnf";
    private static final AiHhelpCnf INSTANCE = new AiHhelpCnf();

    private volatile String appid = "";
    private volatile Map<String, String> entrances = new HashMap<>();

    private AiHhelpCnf() {
    }

    public static AiHhelpCnf getInstance() {
        return INSTANCE;
    }

    void init(JSONObject conf) {
        appid = conf.optString("appid", "");
        Map<String, String> map = FNUtils.toStringMap(conf.optJSONObject("entrances"));
        // The map is built before assignment, so a reader sees either the old map or the complete
        // new one, never a half-filled map.
        entrances = map;
        FNLog.d(TAG, "init >> appid:" + appid + " entrances:" + map);
    }

    public String getAppid() {
        return appid;
    }

    /**
     * 未配置的入口返回 ""。
     */
    public String getEntrance(String key) {
        String entrance = entrances.get(key);
        return entrance == null ? "" : entrance;
    }
}
