package com.fensatec;

/**
 * Adjust 相关信息：各事件 token 来自服务端配置 "adjust"（ConfigHelp.initConfig），
 * adjustId 由 FNAdjust / FNAdjustIdTimer 取得后写入。token 为空的事件不上报。
 */
public class FNAdjustInfo {
    public static String activeToken = "";
    public static String registerToken = "";
    public static String loginToken = "";
    public static String createRoleToken = "";
    public static String gameTimeToken = "";
    public static String payToken = "";

    public static String adjustId = "";

    /**
     * 尚未取得时返回 ""。
     */
    public static String getAdjustId() {
        return adjustId == null ? "" : adjustId;
    }
}
