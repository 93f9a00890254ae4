/*
 * Keeps saved logins by account name and password as a JSON array string under one SharedPreUtil
 * key, with the newest first. UserInfoHelp is a lazily created singleton. getAccountLoginInfoList
 * parses the stored array into AccountLoginInfo objects. addAccountLoginInfo puts a new entry in
 * front and drops older entries with the same name, and deleteAccountLoginInfo removes matching
 * entries and writes the array back. Every method reads the stored string afresh, so no list is
 * held in memory between calls.
 */
package com.fensatec.user;

import android.content.Context;
import android.text.TextUtils;

import com.fensatec.FNContext;
import com.fensatec.bean.AccountLoginInfo;
import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.common.log.FNLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoHelp {
    private static final String TAG = "UserInfoHelp";
    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile UserInfoHelp instance;

    public static UserInfoHelp getInstance() {
        if (instance == null) {
            synchronized (UserInfoHelp.class) {
                if (instance == null) {
                    instance = new UserInfoHelp();
                }
            }
        }
        return instance;
    }

    private UserInfoHelp() {

    }

    /**
     * 读取已保存的账号登录信息
     *
     * @return 账号登录信息
     */
    public List<AccountLoginInfo> getAccountLoginInfoList() {
        FNLog.d(TAG, "getAccountLoginInfoList >>");
        List<AccountLoginInfo> accountLoginInfoList = new ArrayList<>();
        Context context = FNContext.getInstance().getApplicationContext();
        // A missing key gives null, which TextUtils.isEmpty treats like an empty string, so the
        // result is an empty list.
        String accountLoginInfoListSp = SharedPreUtil.getString(context, "accountLoginInfoList", null);
        if (TextUtils.isEmpty(accountLoginInfoListSp)) {
            return accountLoginInfoList;
        }
        // A parse failure leaves jsonArray null, so corrupt storage yields an empty list rather
        // than an exception.
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(accountLoginInfoListSp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray == null || jsonArray.length() == 0) {
            return accountLoginInfoList;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                String accountName = jsonObject.optString("accountName");
                String accountPwd = jsonObject.optString("accountPwd");
                // A missing loginTime reads as 0, and missing strings read as empty.
                long loginTime = jsonObject.optLong("loginTime");
                accountLoginInfoList.add(new AccountLoginInfo(accountName, accountPwd, loginTime));
            }
        }
        FNLog.d(TAG, "getAccountLoginInfoList >> accountLoginInfoList.size():" + accountLoginInfoList.size());
        return accountLoginInfoList;
    }

    /**
     * 保存账号登录信息，新账号放在最前
     *
     * @param accountName 账号名称
     * @param accountPwd  账号密码
     * @param loginTime   登陆时间
     */
    public void addAccountLoginInfo(String accountName, String accountPwd, long loginTime) {
        FNLog.d(TAG, "addAccountLoginInfo >> accountName:" + accountName + " loginTime:" + loginTime);
        // Entries without both a name and a password are not stored, and nothing is written.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountPwd)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        Context context = FNContext.getInstance().getApplicationContext();
        String accountLoginInfoListSp = SharedPreUtil.getString(context, "accountLoginInfoList", null);
        try {
            jsonObject = new JSONObject();
            jsonObject.put("accountName", accountName);
            jsonObject.put("accountPwd", accountPwd);
            jsonObject.put("loginTime", loginTime);
            // The new entry is placed first, so it stays at index 0 ahead of the copied older
            // entries.
            jsonArray.put(0, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Older entries are appended after the new one, skipping any with the same name, so
        // re-adding an account moves it to the front with its new password and time. For example,
        // stored [A,B] plus B gives [B,A]. This list has no size cap.
        if (!TextUtils.isEmpty(accountLoginInfoListSp)) {
            try {
                JSONArray sourceArray = new JSONArray(accountLoginInfoListSp);
                JSONObject item;
                if (sourceArray.length() > 0) {                         //移除重复的账号
                    for (int j = 0; j < sourceArray.length(); j++) {
                        item = sourceArray.optJSONObject(j);
                        if (item != null && !accountName.equals(item.optString("accountName"))) {
                            jsonArray.put(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreUtil.putString(context, "accountLoginInfoList", jsonArray.toString());
        FNLog.i(TAG, "addAccountLoginInfo >> save success! accountName:" + accountName);
    }

    /**
     * 删除账号登录信息
     *
     * @param accountName 账号名称
     */
    public void deleteAccountLoginInfo(String accountName) {
        FNLog.d(TAG, "deleteAccountLoginInfo >> accountName:" + accountName);
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        Context context = FNContext.getInstance().getApplicationContext();
        String accountLoginInfoListSp = SharedPreUtil.getString(context, "accountLoginInfoList", null);
        // When nothing is stored there is nothing to delete, and no write happens.
        if (TextUtils.isEmpty(accountLoginInfoListSp)) {
            return;
        }
        // Starts as an empty array, so a parse failure writes "[]" back, clearing the stored list.
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(accountLoginInfoListSp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray.length() > 0) {
            JSONObject json;
            for (int j = 0; j < jsonArray.length(); j++) {
                json = jsonArray.optJSONObject(j);
                if (json != null && accountName.equals(json.optString("accountName"))) {
                    jsonArray.remove(j);
                    FNLog.d(TAG, "deleteAccountLoginInfo >> delete success! accountName:" + accountName);
                }
            }
        }
        // The array is written back even when no entry matched.
        SharedPreUtil.putString(context, "accountLoginInfoList", jsonArray.toString());
    }
}
