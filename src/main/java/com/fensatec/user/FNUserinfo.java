/*
 * Keeps the logged-in user's state as a process-wide singleton, along with one shared FNRoleinfo
 * that getInstance creates alongside it. initUserInfo fills the fields from the login response
 * JSON and merges per-login-type bind flags into bindStatus. It also stores the zone region and
 * device ID through SharedPreUtil and posts the last UID, device ID and login type to the
 * background handler to be saved; resetUserInfo clears the account fields on logout. Other methods
 * keep a recent-account list of at most three entries, auto-login credentials and a device ID, all
 * under fixed SharedPreUtil keys. getLoginUserInfo packs the current state into the notifier
 * object handed to callers.
 */
package com.fensatec.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.bean.FNAccountInfo;
import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.common.log.FNLog;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.conf.GameCnfV1;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.type.FNLoginType;
import com.fensatec.util.FNUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：当前用户信息
 */
public class FNUserinfo {
    private static final String TAG = FNUserinfo.class.getSimpleName();
    private static FNUserinfo smInstance;
    /**
     * Static and shared by every caller; initRoleInfo and initRole swap in a caller's object, so
     * references taken earlier keep pointing at the old one.
     */
    private static FNRoleinfo roleInfo;
    /**
     * 设备ID
     */
    private String fnDeviceId = "";
    /**
     * 登录token，用户验证
     */
    public String Token = "";
    /**
     * 设备ID
     */
    public String ztDeviceId = "";
    /**
     * sdk的session id
     */
    public String ztSession = "";

    /**
     * 是否是新激活设备
     */
    public boolean IsNewDevice = true;
    /**
     * 是否是新用户
     */
    public boolean IsNewUser = true;

    // ==========user info==============================
    /**
     * SDK用户ID
     */
    public String FnUid = "";
    /**
     * 登录用户昵称
     */
    public String Nick = "";
    /**
     * 头像URL
     */
    public String Avatar = "";
    /**
     * 用户年龄
     */
    public int fcmAge = 0;
    /**
     * 渠道服标识
     */
    public String ChannelId = "";
    /**
     * 渠道服设备id号
     */
    public String PlatDeviceId = "";
    /**
     * 渠道服用户id
     */
    public String PlatId = "";
    /**
     * 登录类型
     */
    public int LoginType = 0;
    /**
     * 登录时间戳
     */
    public long LoginAt = 0;
    /**
     * 金额
     */
    public int pAmt;
    /**
     * 是否需要先绑定平台
     */
    public boolean needBind;
    /**
     * 广告来源
     */
    public String Ads = "";
    /**
     * 广告位
     */
    public String Adspos = "";

    public String pubKey = "";

    //=============third bind info=============
    /**
     * 是否需要上报openid
     */
    public boolean IsReportedOpenid = false;
    /**
     * 是否绑定微信
     */
    public boolean IsBindWx = false;
    /**
     * 是否绑定手机号
     */
    public boolean IsBindTel = false;

    //=============third bind info end=============

    private Map<String, Boolean> bindStatus = new HashMap<>();

    public String thirdBindOpenid = "";
    public String Openid = "";
    public String UnionId = "";
    public String MiniOpenid = "";

    public String giftCode = "";

    /**
     * 区服对应的地区
     */
    public int zoneRegion = 0;

    /**
     * These three consent flags are read only by getGoogleDMA; nothing in this class sets them.
     */
    public boolean eea = false;
    public boolean ad_personalization = false;
    public boolean ad_user_data = false;

    /**
     * On the first call it also creates the shared role holder inside the same lock, so roleInfo
     * is non-null from then on unless initRole later stores null.
     */
    public static FNUserinfo getInstance() {
        if (smInstance == null) {
            synchronized (FNUserinfo.class) {
                if (smInstance == null) {
                    smInstance = new FNUserinfo();
                }
                if (roleInfo == null) {
                    getRoleinfo();
                }
            }
        }
        return smInstance;
    }

    /**
     * Lazily creates an empty FNRoleinfo through its package-private constructor and returns that
     * same object until initRoleInfo or initRole replaces it.
     */
    public static FNRoleinfo getRoleinfo() {
        if (roleInfo == null) {
            synchronized (FNUserinfo.class) {
                if (roleInfo == null) {
                    roleInfo = new FNRoleinfo();
                }
            }
        }
        return roleInfo;
    }

    /**
     * 初始化设备相关信息
     *
     * @param fnDeviceId 设备ID
     * @param token      用户 token
     * @param isNew      是否是新激活设备
     */
    public void initDeviceInfo(String fnDeviceId, String token, boolean isNew) {
        // saveDeviceId keeps any ID that is already persisted, so the ID passed here only takes
        // effect on a device that has none stored.
        saveDeviceId(fnDeviceId);
        this.Token = token;
        this.IsNewDevice = isNew;
    }

    /**
     * 初始化渠道相关
     *
     * @param channelId 渠道ID
     */
    public void initChannelType(String channelId) {
        this.ChannelId = channelId;
    }

    /**
     * 初始化账户信息
     *
     * @param jsonInfo 账户信息
     * @throws JSONException
     */
    public void initUserInfo(JSONObject jsonInfo) throws JSONException {
        Log.d(TAG, "initUserInfo");
        // Runs first so the device ID is in place before the other fields; an empty fn_deviceid is
        // skipped by saveDeviceId.
        saveDeviceId(jsonInfo.optString("fn_deviceid"));
        //SDK用户id
        this.FnUid = jsonInfo.optString("fn_uid");
        // Nick and Avatar change only when the response carries a non-empty value, so a login
        // without them keeps the previous ones. The other strings below are overwritten even when
        // empty, because optString returns an empty string for a missing key.
        String nick = jsonInfo.optString("nickname");
        if (!TextUtils.isEmpty(nick)) {
            this.Nick = nick;
        }
        String headImgUrl = jsonInfo.optString("headimgurl");
        if (!TextUtils.isEmpty(headImgUrl)) {
            this.Avatar = headImgUrl;
        }
        //渠道id
        this.ChannelId = jsonInfo.optString("channel_id");
        //设备id
        this.PlatDeviceId = jsonInfo.optString("plat_deviceid");
        //平台id
        this.PlatId = jsonInfo.optString("plat_id");
        this.Openid = jsonInfo.optString("openid");

        // For example, plat_id "" with openid "abc" leaves PlatId as "abc"; a non-empty plat_id is
        // never replaced.
        if (TextUtils.isEmpty(PlatId) && !TextUtils.isEmpty(Openid)) {
            //平台id为空时使用openid
            this.PlatId = Openid;
        }
        this.UnionId = jsonInfo.optString("union_id");
        this.MiniOpenid = jsonInfo.optString("mini_openid");
        //登录类型，过滤 0 和 8
        int loginType = jsonInfo.optInt("login_type");
        // When the response reports one of these two types, LoginType keeps its previous value,
        // and that value is what gets marked bound and saved below.
        if (loginType != FNLoginType.LoginTypeDialog && loginType != FNLoginType.LoginTypeData) {
            LoginType = loginType;
        }
        //时间戳
        this.LoginAt = jsonInfo.optLong("login_at");
        //是否需要上报或重新上报openid
        this.IsReportedOpenid = jsonInfo.optBoolean("is_new");
        //是否已绑定手机号
        this.IsBindTel = jsonInfo.optBoolean("is_bind_tel");
        //是否已绑定微信
        this.IsBindWx = jsonInfo.optBoolean("is_bind_wx");
        //是否新用户
        this.IsNewUser = jsonInfo.optBoolean("is_new_user");
        //设备id
        this.ztDeviceId = jsonInfo.optString("zt_deviceid");
        this.ztSession = jsonInfo.optString("zt_session");
        //Token
        this.Token = jsonInfo.optString("mt_key");
        //公钥
        this.pubKey = jsonInfo.optString("pubKey");
        //是否需要绑定
        this.needBind = jsonInfo.optBoolean("needBind");
        //金额
        this.pAmt = jsonInfo.optInt("pAmt");
        //区服地区
        updateZoneRegion(jsonInfo.optInt("zoneRegion"));
        //更新主页地址
        GameCnfV1.getInstance().updateHomeUrl(jsonInfo.optString("home"));
        fcmAge = jsonInfo.optInt("fcm_age", 0);
        //更新账号绑定状态数据
        String gamePlatform = FNUtils.getApplicationMetaData("FN_GAME_PLATFORM");
        // For the four listed platform values the bind map is left untouched. Every other value
        // merges acc_bind_status into the map and marks the current login type as bound.
        switch (gamePlatform) {
            case "HuaWei":
                break;
            case "Goat":
                break;
            case "JueFeng":
                break;
            case "DouYin":
                break;
            default:
                // 在其他平台上才需要更新账号绑定状态
                JSONObject bindStatusJson = jsonInfo.optJSONObject("acc_bind_status");
                if (bindStatusJson != null) {
                    Iterator<String> it = bindStatusJson.keys();
                    while (it.hasNext()) {
                        String bindLoginType = it.next();
                        // Keys are login types in string form; a value that is neither a boolean
                        // nor a boolean string reads as false through optBoolean.
                        Boolean isBound = bindStatusJson.optBoolean(bindLoginType);
                        // Entries are merged into the existing map, so types missing from this
                        // response keep their earlier flags until resetUserInfo replaces the map.
                        bindStatus.put(bindLoginType, isBound);
                    }
                }
                // The login type just used counts as bound: LoginType 3 stores key "3" as true,
                // which also makes getLoginUserInfo report isBind as true.
                bindStatus.put(String.valueOf(LoginType), true);
                break;
        }

        // Persisted off the calling thread. The lambda reads the fields when it runs, so any
        // change to FnUid, ztDeviceId or LoginType made before then is what gets written.
        FNContext.getInstance().getBgThreadHandler().post(() -> {
            Context context = FNContext.getInstance().getApplicationContext();
            SharedPreUtil.putString(context, "usr.login.lastUid", FnUid);
            SharedPreUtil.putString(context, "ztDeviceId", ztDeviceId);
            SharedPreUtil.putInt(context, "usr.login.lastLoginType", LoginType);
        });
    }

    /**
     * 清除上次登录方式
     */
    public static void delLastLoginType() {
        Context context = FNContext.getInstance().getApplicationContext();
        // Removes only the last-login-type key that initUserInfo writes; the stored last UID and
        // device ID remain.
        if (SharedPreUtil.containsKey(context, "usr.login.lastLoginType")) {
            SharedPreUtil.removeKey(context, "usr.login.lastLoginType");
        }
    }

    /**
     * 初始化角色信息
     *
     * @param roleinfo 当前选择角色信息
     */
    public void initRoleInfo(FNRoleinfo roleinfo) {
        // A null argument is ignored here, unlike initRole, which stores whatever it is given.
        if (roleinfo == null) {
            return;
        }
        roleInfo = roleinfo;
    }

    public void initRole(FNRoleinfo role) {
        // Replaces the shared role without a null check; if null is stored, the next getRoleinfo
        // call creates an empty role again.
        roleInfo = role;
    }

    /**
     * 用户登出 清理用户信息
     */
    public void resetUserInfo() {
        // Token, the device IDs, LoginType, LoginAt, IsBindTel, IsBindWx and the new-device and
        // new-user flags are not cleared here.
        this.FnUid = "";
        this.Nick = "";
        this.Avatar = "";
        ChannelId = "";
        PlatDeviceId = "";
        PlatId = "";
        this.Openid = "";
        this.UnionId = "";
        this.MiniOpenid = "";
        this.IsReportedOpenid = false;
        // A fresh empty map, so checkBindStatus reports false for every type and getLoginUserInfo
        // reports isBind as false after logout.
        bindStatus = new HashMap<>();
        //amt
        pAmt = 0;
        giftCode = "";
        fcmAge = 0;
        zoneRegion = 0;

        if (roleInfo != null) {
            // Resets the shared role in place, so every holder of that reference sees the cleared
            // values.
            roleInfo.reset();
        }
    }

    public boolean isLogin() {
        // Login state comes only from FnUid, which initUserInfo sets and resetUserInfo empties.
        return !TextUtils.isEmpty(this.FnUid);
    }

    /**
     * 玩家等级提升 更新当前等级
     *
     * @param level
     */
    public void LevelUp(int level) {
        // Updates the level on whichever role object is shared at the moment, which initRoleInfo
        // or initRole may have replaced.
        roleInfo.Level = level;
    }

    /**
     * 获取绑定状态
     * @param loginType
     * @return
     */
    public boolean checkBindStatus(String loginType) {
        // Unknown login types count as not bound; keys are login types in string form, matching
        // what initUserInfo writes.
        if (!bindStatus.containsKey(loginType)) {
            return false;
        }
        return bindStatus.get(loginType);
    }

    public void setBindStatus(String loginType, boolean status) {
        bindStatus.put(loginType, status);
    }


    /**
     * 获取账号信息数组
     *
     * @return
     */
    public List<FNAccountInfo> getAccountInfoList() {
        List<FNAccountInfo> accountInfoList = new ArrayList<>();
        // A missing value gives an empty list, and a stored string that cannot be parsed as a JSON
        // array also gives an empty list instead of an exception.
        String accountInfoListSp = SharedPreUtil.getString(FNContext.getInstance().getApplicationContext(), "accountInfoList", "");
        if (TextUtils.isEmpty(accountInfoListSp)) {
            return accountInfoList;
        }
        JSONObject jsonObject;
        try {
            JSONArray jsonArray = new JSONArray(accountInfoListSp);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries that are not JSON objects are skipped; missing fields come back as an
                // empty string or 0.
                jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    FNAccountInfo accountInfo = new FNAccountInfo();
                    accountInfo.setAccount(jsonObject.optString("uid"));
                    accountInfo.setLoginType(jsonObject.optInt("loginType"));
                    accountInfo.setLoginTime(jsonObject.optString("loginTime"));
                    accountInfoList.add(accountInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return accountInfoList;
    }

    /**
     * 保存账号
     *
     * @param account   账号
     * @param loginType 登陆类型
     */
    public void saveAccountInfoList(String account, int loginType, String loginTime) {
        // Most recent first, capped at three. Any entry for the same account is removed, then the
        // last one is dropped if three remain, and the new entry goes to the front. For example,
        // [A,B,C] plus D gives [D,A,B], and [A,B,C] plus B gives [B,A,C].
        List<FNAccountInfo> accountInfoList = getAccountInfoList();
        for (FNAccountInfo accountInfo : accountInfoList) {
            if (accountInfo.getAccount().equals(account)) {
                accountInfoList.remove(accountInfo);
                // Breaking straight after the removal stops the for-each loop from advancing over
                // the changed list, which could throw ConcurrentModificationException.
                break;
            }
        }
        // Removing index 2 is enough to keep the cap because this method never writes more than
        // three entries.
        if (accountInfoList.size() >= 3) {
            accountInfoList.remove(2);
        }
        accountInfoList.add(0, new FNAccountInfo(account, loginType, loginTime));
        SharedPreUtil.putString(FNContext.getInstance().getApplicationContext(), "accountInfoList", accountInfo2JsonString(accountInfoList));
    }

    private static String accountInfo2JsonString(List<FNAccountInfo> accountInfoList) {
        // An empty list is stored as an empty string, which getAccountInfoList reads back as no
        // accounts.
        if (accountInfoList == null || accountInfoList.isEmpty()) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        try {
            for (FNAccountInfo accountInfo : accountInfoList) {
                jsonObject = new JSONObject();
                jsonObject.put("uid", accountInfo.getAccount());
                jsonObject.put("loginType", accountInfo.getLoginType());
                jsonObject.put("loginTime", accountInfo.getLoginTime());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * 删除账号
     *
     * @param account 账号
     */
    public void deleteAccountInfo(String account) {
        // Removes the first entry matching the account and rewrites the list; deleting the only
        // entry stores an empty string.
        List<FNAccountInfo> accountInfoList = getAccountInfoList();
        for (FNAccountInfo accountInfo : accountInfoList) {
            if (accountInfo.getAccount().equals(account)) {
                accountInfoList.remove(accountInfo);
                break;
            }
        }
        SharedPreUtil.putString(FNContext.getInstance().getApplicationContext(), "accountInfoList", accountInfo2JsonString(accountInfoList));
    }

    /**
     * 清理账号
     */
    public void clearAccountInfo() {
        FNLog.d(TAG, "清理账号选择列表数据");
        //直接将SP中的数据移除
        SharedPreUtil.removeKey(FNContext.getInstance().getApplicationContext(), "accountInfoList");
    }

    /**
     * 自动登录信息
     */
    public void saveAutoLoginInfo(JSONObject loginInfo) {
        // Fields missing from the response are saved as empty strings. FnUid is stored too,
        // although getAutoLoginInfo returns only openid and refresh_token.
        String openid = loginInfo.optString("openid");
        String refreshToken = loginInfo.optString("refresh_token");
        Context context = FNContext.getInstance().getApplicationContext();
        String fnUid = getInstance().FnUid;
        SharedPreUtil.putString(context, "fnUid", fnUid);
        SharedPreUtil.putString(context, "openid", openid);
        SharedPreUtil.putString(context, "refresh_token", refreshToken);
    }

    public Map<String, String> getAutoLoginInfo() {
        Context context = FNContext.getInstance().getApplicationContext();
        Map<String, String> result = new HashMap<>();
        // Missing values come back as empty strings, so neither map entry is null.
        String openId = SharedPreUtil.getString(context, "openid", "");
        result.put("openid", openId);
        String refreshToken = SharedPreUtil.getString(context, "refresh_token", "");
        result.put("refresh_token", refreshToken);
        return result;
    }

    /**
     * The first stored ID wins: if storage already holds a value, that value is loaded into
     * fnDeviceId and the argument is dropped. The argument is written only when storage is empty,
     * and an empty argument or a null context changes nothing.
     */
    public void saveDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        Context context = FNContext.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        String key;
        // Test and production use separate keys, so an ID saved in one environment is never read
        // in the other.
        if (ConfigHelp.isTestEnv()) {
            key = "fnDeviceIdTest";
        } else {
            key = "fnDeviceId";
        }
        String spDeviceId = SharedPreUtil.getString(context, key, "");
        if (!TextUtils.isEmpty(spDeviceId)) {
            fnDeviceId = spDeviceId;
            return;
        }
        SharedPreUtil.putString(context, key, deviceId);
        fnDeviceId = deviceId;
        FNLog.i(TAG, "saveDeviceId >> 持久化存储 fnDeviceId:" + deviceId);
    }

    public String getDeviceId() {
        // Returns the cached value when it is set; otherwise it loads the value under the same
        // environment-dependent key, which gives an empty string if nothing was ever saved or the
        // context is null.
        if (!TextUtils.isEmpty(fnDeviceId)) {
            return fnDeviceId;
        }
        Context context = FNContext.getInstance().getApplicationContext();
        if (context == null) {
            return fnDeviceId;
        }
        String key;
        if (ConfigHelp.isTestEnv()) {
            key = "fnDeviceIdTest";
        } else {
            key = "fnDeviceId";
        }
        fnDeviceId = SharedPreUtil.getString(context, key, "");
        return fnDeviceId;
    }

    public FNLoginUserinfo getLoginUserInfo() {
        String uid = this.FnUid;
        // A non-empty MiniOpenid replaces FnUid as the uid that is reported.
        if (!TextUtils.isEmpty(MiniOpenid)) {
            uid = this.MiniOpenid;
            FNLog.i(TAG, "getLoginUserInfo >> 微小账号互通 Uid采用MiniOpenId  MiniOpenid:" + MiniOpenid + " FnUid:" + FnUid);
        }
        // Passes the fnDeviceId field directly rather than calling getDeviceId, so this is empty
        // unless a device ID has been saved or loaded in this process.
        FNLoginUserinfo loginUserinfo = new FNLoginUserinfo(uid, this.Nick, this.Avatar, this.Token, fnDeviceId, this.LoginType);
        loginUserinfo.openId = Openid;
        FNUserinfo instance = FNUserinfo.getInstance();
        // isBind is true when any bind entry exists, whatever its value; after initUserInfo on the
        // non-listed platforms the current login type is always present, so it is true there.
        loginUserinfo.isBind = instance.bindStatus != null && !instance.bindStatus.isEmpty();
        return loginUserinfo;
    }

    /**
     * 更新区服地区，本地已保存时优先使用本地值
     */
    private void updateZoneRegion(int curZoneRegion) {
        Context context = FNContext.getInstance().getApplicationContext();
        // A stored value takes priority: once a positive region is saved, later responses do not
        // change it. A non-positive value is kept in memory only, so a later login can still store
        // one. For example, with no key, 2 is stored, and a later 5 still leaves 2.
        if (!SharedPreUtil.containsKey(context, "zoneRegion")) {
            zoneRegion = curZoneRegion;
            if (zoneRegion <= 0) {
                return;
            }
            SharedPreUtil.putInt(context, "zoneRegion", zoneRegion);
        } else {
            zoneRegion = SharedPreUtil.getInt(context, "zoneRegion", curZoneRegion);
        }
    }

    public int getZoneRegion() {
        // FNRoleinfo.getZoneRegion falls back to this value when the role has no positive region
        // of its own.
        return zoneRegion;
    }

    public String getGoogleDMA() {
        // Returns the three consent flags as a JSON object string under the keys eea,
        // ad_personalization and ad_user_data.
        JSONObject json = new JSONObject();
        try {
            json.put("eea",eea);
            json.put("ad_personalization",ad_personalization);
            json.put("ad_user_data",ad_user_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
