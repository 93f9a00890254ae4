/*
 * Holds the public user fields filled after login; the constructor sets six of them, and openId
 * and isBind are assigned separately.
 */
package com.fensatec.notifier;

/**
 * 说明：登录成功后回给游戏的用户信息
 */
public class FNLoginUserinfo {
    /**
     * SDK 用户 id（微小账号互通时为 MiniOpenid）
     */
    public String Uid;
    public String Nick;
    public String Avatar;
    public String Token;
    public String DeviceId;
    /**
     * 登录类型，见 FNLoginType
     */
    public int LoginType;
    /**
     * 第三方平台 openid
     */
    public String openId;
    /**
     * 是否绑定了第三方账号
     */
    public boolean isBind;

    /**
     * openId and isBind are not set here, so they stay null and false until assigned.
     */
    public FNLoginUserinfo(String uid, String nick, String avatar, String token, String deviceId, int loginType) {
        Uid = uid;
        Nick = nick;
        Avatar = avatar;
        Token = token;
        DeviceId = deviceId;
        LoginType = loginType;
    }
}
