/*
 * Integer codes for each way a user can sign in, from the default login dialog (0) through guest,
 * social, phone, password and store accounts. The values are not contiguous: 12, 14 and 18 are
 * absent, and the last two entries sit apart at 101 and 102. Each constant is a plain int, so any
 * int can be passed where a login type is expected.
 */
package com.fensatec.type;

public class FNLoginType {
    /**
     * 登录弹窗 默认
     */
    public static final int LoginTypeDialog = 0;

    /**
     * 游客登陆
     */
    public static final int LoginTypeGuest = 1;

    /**
     * 微信登陆
     */
    public static final int LoginTypeWx = 2;

    /**
     * QQ登陆
     */
    public static final int LoginTypeQQ = 3;

    /**
     * 手机号登录
     */
    public static final int LoginTypeTel = 4;

    /**
     * QuickSDK渠道账号登录
     */
    public static final int LoginTypeQuickSdk = 5;


    /**
     * facebook登陆
     */
    public static final int LoginTypeFacebook = 6;

    /**
     * Apple登陆
     */
    public static final int LoginTypeApple = 7;

    /**
     * 数据号登录
     */
    public static final int LoginTypeData = 8;

    /**
     * google登录
     */
    public static final int LoginTypeGoogle = 9;

    /**
     * kakao登录
     */
    public static final int LoginTypeKakao = 10;

    /**
     * 密码登录
     */
    public static final int LoginTypePassword = 11;

    /**
     * 觉风登录
     */
    public static final int LoginTypeJueFeng = 13;

    /**
     * Twitter
     */
    public static final int LoginTwitter = 15;

    /**
     * TapTap
     */
    public static final int LoginTypeTaptap = 16;

    /**
     * 抖音登录
     */
    public static final int LoginTypeDouYin = 17;
    /**
     * 山岩一键登录
     */
    public static final int LoginTypeShanYan = 19;

    /**
     * Has no descriptive comment; its value, 101, starts a separate range above the sequential
     * codes.
     */
    public static final int LoginTypeGoat = 101;

    public static final int LoginTypeHuaWei = 102;    //华为登录
}
