/*
 * Describes a past login account by uid, login type and login time. The no-argument constructor
 * and the setters let it be filled one field at a time.
 */
package com.fensatec.bean;

/**
 * 历史登录账号（FNUserinfo 保存在 SharedPreferences 的 accountInfoList 中）。
 */
public class FNAccountInfo {
    /**
     * 账号 uid
     */
    private String account;
    private int loginType;
    /**
     * Kept as a string, unlike the millisecond long in AccountLoginInfo.
     */
    private String loginTime;

    public FNAccountInfo() {
    }

    public FNAccountInfo(String account, int loginType, String loginTime) {
        this.account = account;
        this.loginType = loginType;
        this.loginTime = loginTime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
}
