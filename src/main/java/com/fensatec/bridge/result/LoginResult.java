/*
 * Account fields with no setters and no success method. ret stays -1 until defaultSuccess() is
 * called, whatever the fields hold.
 */
package com.fensatec.bridge.result;

/**
 * login / onLogoutCallBack 结果。
 */
public class LoginResult extends CommonResult {
    public String appId;
    public String platform;
    public String openid;
    public String fnUid;
    public String token;
    public String nickName;
    public String avatarUrl;
    /**
     * 登录类型，见 FNLoginType
     */
    public int loginType;
    /**
     * 是否已绑定第三方账号
     */
    public boolean isBind;
    public String unionId;
    public String miniOpenid;
}
