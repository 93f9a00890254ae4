package com.fensatec.conf;

/**
 * 国内面板用的游戏配置（服务端配置 "game_conf"，由 ConfigHelp.initConfig 填写）。
 */
public class GameConf {
    /**
     * 为 true 时隐藏账号绑定区
     */
    public static boolean isCloseBind = false;
    /**
     * 加入 QQ 群的链接，空表示未开通
     */
    public static String qqGroupUrl = "";
}
