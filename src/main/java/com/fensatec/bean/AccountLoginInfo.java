/*
 * Holds one username and password login with its login time in milliseconds; all fields are public
 * and can be changed after construction.
 */
package com.fensatec.bean;

/**
 * 账号密码登录记录（UserInfoHelp 保存在 SharedPreferences 的 accountLoginInfoList 中）。
 */
public class AccountLoginInfo {
    public String accountName;
    public String accountPwd;
    /**
     * 登录时间（毫秒）
     */
    public long loginTime;

    public AccountLoginInfo(String accountName, String accountPwd, long loginTime) {
        this.accountName = accountName;
        this.accountPwd = accountPwd;
        this.loginTime = loginTime;
    }
}
