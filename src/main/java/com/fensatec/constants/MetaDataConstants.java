/*
 * Holds the string keys under which configuration is read from the application's manifest
 * meta-data, and each constant's value equals its own name. Other code passes these keys to a
 * meta-data lookup, as RecordHelp does with FN_APP_ID to fill the appid field of its record
 * requests. A key's text must therefore match the manifest entry exactly, or the lookup misses
 * that entry.
 */
package com.fensatec.constants;

/**
 * 存放跟Manifest中meta-data相关的常量, 类型均为String:
 * <br> MetaDataConstants.FN_XXX
 */
@SuppressWarnings("SpellCheckingInspection")
public class MetaDataConstants {
    /** 是否调试模式 */
    public static final String FN_DEBUG = "FN_DEBUG";

    /** 是否自动登录 */
    public static final String FN_AUTO_LOGIN = "FN_AUTO_LOGIN";

    /** 主Activity名称 */
    public static final String FN_MAIN_ACTIVITY = "FN_MAIN_ACTIVITY";

    /** 游戏版本号 */
    public static final String FN_VERSION = "FN_VERSION";

    /** 游戏平台 */
    public static final String FN_GAME_PLATFORM = "FN_GAME_PLATFORM";

    /** 渠道ID */
    public static final String FN_CHANNEL_ID = "FN_CHANNEL_ID";

    /** 子渠道ID */
    public static final String FN_SUB_CHANNEL_ID = "FN_SUB_CHANNEL_ID";

    /** 是否 Unity 集成 */
    public static final String FN_UNITY_SDK = "FN_UNITY_SDK";

    /**
     * Key for the float-window follow control setting; the annotation only silences the
     * spell-check inspection and has no effect at run time.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String FN_FLOAT_WINDOW_FOLLOW_CONTROL = "FN_FLOAT_WINDOW_FOLLOW_CONTROL";
    /**
     * Key for the float-window bind control setting.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String FN_FLOAT_WINDOW_BIND_CONTROL = "FN_FLOAT_WINDOW_BIND_CONTROL";

    /** 快捷键 */
    public static final String FN_QUICK_KEY = "FN_QUICK_KEY";

    //////////////////////////////////////////////////////////
    //////////////////// TapTap 相关 /////////////////////////

    public static final String FN_TAPTAP_CLIENT_TOKEN = "FN_TAPTAP_CLIENT_TOKEN";
    /**
     * Key for the TapTap client ID, read alongside the client token key above; both values are
     * strings taken from the manifest.
     */
    public static final String FN_TAPTAP_CLIENT_ID = "FN_TAPTAP_CLIENT_ID";

    ///////////////////////////////////////////////////////////
    ///////////////////// APP URL 相关 ////////////////////////

    /** 服务器前缀 */
    public static final String FN_CGI_PREFIX = "FN_CGI_PREFIX";

    //////////////////////////////////////////////////////////
    ///////////////////// Application ////////////////////////

    /** FNApplication ID */
    public static final String FN_APP_ID = "FN_APP_ID";

    /**
     * Keys for the login and pay callback tips controls; the extra spaces before the equals signs
     * only align the two declarations.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String FN_LOGIN_CALLBACK_TIPS_CONTROL  = "FN_LOGIN_CALLBACK_TIPS_CONTROL";
    @SuppressWarnings("SpellCheckingInspection")
    public static final String FN_PAY_CALLBACK_TIPS_CONTROL    = "FN_PAY_CALLBACK_TIPS_CONTROL";

    //////////////////////////////////////////////////////////
    //////////////////// 客服相关 /////////////////////////////

    /** 英文缩写, 游戏名称 */
    public static final String FN_CUSTOMER_HELP_GAME_CODE = "FN_CUSTOMER_HELP_GAME_CODE";

    /** 平台 */
    public static final String FN_CUSTOMER_HELP_GAME_PLATFORM = "FN_CUSTOMER_HELP_GAME_PLATFORM";

    /** CPSDK版本编号 */
    public static final String FN_CUSTOMER_HELP_SDK_VERSION = "FN_CUSTOMER_HELP_SDK_VERSION";

    /** SDK版本, Android/Unity 等 */
    public static final String FN_CUSTOMER_HELP_SDK_EDITION = "FN_CUSTOMER_HELP_SDK_EDITION";

    /** 平台CP端的请求链接 */
    public static final String FN_CUSTOMER_HELP_REQUEST_LINK = "FN_CUSTOMER_HELP_REQUEST_LINK";

    /** 注销按钮控制 */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String FN_FLOAT_WINDOW_DEL_ACCOUNT_CONTROL = "FN_FLOAT_WINDOW_DEL_ACCOUNT_CONTROL";
}
