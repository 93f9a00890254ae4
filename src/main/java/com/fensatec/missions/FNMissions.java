/*
 * Client for the SDK server. Each add...Mission method builds a form map and hands it, with a path
 * and a ResultHandler, to post, which merges in the common parameters, sends through OkHttpUtil
 * and parses the ret/msg/data envelope. Handlers then take one of three routes: logHandler only
 * logs, jsonHandler and deliver pass data to an IFNSysCallback, and custom handlers apply side
 * effects first. Examples of side effects are init applying config and saving the device id, or
 * account info syncing bind status into FNUserinfo. Identity parameters are read from shared
 * FNUserinfo state when each request is built, so they belong to whoever is logged in at that
 * moment.
 */
package com.fensatec.missions;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;
import com.fensatec.IFNHandler;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.callback.IMissionCallback;
import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.common.log.FNLog;
import com.fensatec.common.net.okhttp.Callback;
import com.fensatec.common.net.okhttp.OkHttpUtil;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.cpsdk.BuildConfig;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResp;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.device_id.FNDeviceIdManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SDK 服务端请求。每个请求都是 POST 到 ConfigHelp.getSdkBaseUrl() + path（表单，带公共参数），
 * 服务端回 {"ret":0,"msg":"ok","data":{...}}；ret != 0 为业务错误，网络失败按 ret -1 处理。
 * 回调都在主线程。
 */
public class FNMissions {
    private static final String TAG = "FNMissions";

    private static final String PATH_INIT = "/sdk/init";
    private static final String PATH_LOGIN_DEVICE = "/sdk/login/device";
    private static final String PATH_ACCOUNT_BIND = "/sdk/account/bind";
    private static final String PATH_ACCOUNT_INFO = "/sdk/account/info";
    private static final String PATH_ACCOUNT_DELETE = "/sdk/account/delete";
    private static final String PATH_ROLE_REPORT = "/sdk/role/report";
    private static final String PATH_ROLE_LEVEL_UP = "/sdk/role/levelup";
    private static final String PATH_REPORT_FUNNEL = "/sdk/report/funnel";
    private static final String PATH_REPORT_ACTIVITY = "/sdk/report/activity";
    private static final String PATH_REPORT_ONLINE = "/sdk/report/online";
    private static final String PATH_PUSH = "/sdk/push/";
    private static final String PATH_PUSH_BIND = "/sdk/push/bind";
    private static final String PATH_PUSH_STAT = "/sdk/push/stat";
    private static final String PATH_MSG_CHECK = "/sdk/msg/check";
    private static final String PATH_INVITE_INFO = "/sdk/invite/info";
    private static final String PATH_DEVICE_SYNC = "/sdk/device/sync";
    private static final String PATH_ADJUST_SYNC = "/sdk/adjust/sync";
    private static final String PATH_STORE_PID = "/sdk/store/pid";
    private static final String PATH_STORE_PRICE = "/sdk/store/price";
    private static final String PATH_PAY_ORDER = "/sdk/pay/order";
    private static final String PATH_PAY_VERIFY = "/sdk/pay/verify";
    private static final String PATH_PAY_FAIL = "/sdk/pay/fail";
    private static final String PATH_PAY_WEB_ORDER = "/sdk/pay/web/order";
    private static final String PATH_PAY_ACT_INFO = "/sdk/pay/act/info";

    /**
     * 请求结果：ret 0 为成功；data 在网络失败时为 null
     */
    interface ResultHandler {
        /**
         * When the reply was parsed, data is an empty object if the server omitted it, so handlers
         * may read data whenever ret is 0.
         */
        void onResult(int ret, String msg, JSONObject data);
    }

    // -------------------------- 初始化与账号 --------------------------

    /**
     * 设备激活并拉取 SDK 配置；成功时先应用配置（ConfigHelp.initConfig）并保存服务端分配的设备 id。
     */
    public static void addInitMission(final IFNSysCallback<JSONObject> callback) {
        // Starts from the device identifiers and adds device model, OS, OS version and language.
        Map<String, String> params = deviceParams();
        params.put("model", Build.MODEL);
        params.put("os", "android");
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("lang", FNUtils.getLang());
        post(PATH_INIT, params, new ResultHandler() {
            @Override
            public void onResult(int ret, String msg, JSONObject data) {
                // Config is applied and the device id saved before the caller's callback runs, so
                // that callback already sees the new config.
                if (ret == 0) {
                    ConfigHelp.initConfig(data);
                    FNUserinfo.getInstance().saveDeviceId(data.optString("fn_deviceid"));
                }
                deliver("init", ret, msg, data, callback);
            }
        });
    }

    /**
     * 设备（游客）登录；data 为 FNUserinfo.initUserInfo 读取的用户信息。
     */
    public static void addDeviceLoginMission(IFNSysCallback<JSONObject> callback) {
        Map<String, String> params = deviceParams();
        params.put("lang", FNUtils.getLang());
        post(PATH_LOGIN_DEVICE, params, jsonHandler("deviceLogin", callback));
    }

    /**
     * 把第三方账号绑定到当前账号；ret 110127 已绑定其他账号，110130 当前账号已绑定该类型。
     */
    public static void addBindAccountMission(int loginType, String openId, String accessToken, IFNSysCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("login_type", String.valueOf(loginType));
        params.put("openid", openId);
        params.put("access_token", accessToken);
        post(PATH_ACCOUNT_BIND, params, jsonHandler("bindAccount", callback));
    }

    /**
     * 查询当前账号信息；成功时同步绑定状态与累计充值。callback 可为 null。
     */
    public static void addQueryAccountInfoMission(final IFNSysCallback<JSONObject> callback) {
        // No parameters of its own are sent; the common uid and token identify the account.
        post(PATH_ACCOUNT_INFO, new HashMap<String, String>(), new ResultHandler() {
            @Override
            public void onResult(int ret, String msg, JSONObject data) {
                if (ret == 0) {
                    FNUserinfo userinfo = FNUserinfo.getInstance();
                    // A reply for a uid other than the one now logged in, for example after a
                    // logout during the request, is not applied locally, yet the callback still
                    // receives it.
                    if (userinfo.FnUid.equals(data.optString("fn_uid"))) {
                        JSONObject bindStatus = data.optJSONObject("acc_bind_status");
                        if (bindStatus != null) {
                            Iterator<String> it = bindStatus.keys();
                            while (it.hasNext()) {
                                String loginType = it.next();
                                // Each key of acc_bind_status is a login type; a value that
                                // optBoolean cannot read as a boolean is stored as false.
                                userinfo.setBindStatus(loginType, bindStatus.optBoolean(loginType));
                            }
                        }
                        // A missing or non-numeric pAmt keeps the previous amount.
                        userinfo.pAmt = data.optInt("pAmt", userinfo.pAmt);
                    }
                }
                deliver("queryAccountInfo", ret, msg, data, callback);
            }
        });
    }

    /**
     * 注销当前账号
     */
    public static void addDelAccountMission(Map<String, String> params, final IFNHandler handler) {
        post(PATH_ACCOUNT_DELETE, params, new ResultHandler() {
            @Override
            public void onResult(int ret, String msg, JSONObject data) {
                FNLog.d(TAG, "delAccount >> ret:" + ret + " msg:" + msg);
                if (handler == null) {
                    return;
                }
                if (ret == 0) {
                    handler.onSuccess(data);
                } else {
                    // On failure the handler gets a non-null object, because a network failure's
                    // null data is replaced with an empty one.
                    handler.onFail(ret, msg, data == null ? new JSONObject() : data);
                }
            }
        });
    }

    // -------------------------- 角色与上报 --------------------------

    /**
     * 角色上报；data {"is_new_role":bool,"role_create_time":秒}
     */
    public static void addRoleReportMission(FNRoleinfo role, IFNSysCallback<JSONObject> callback) {
        Map<String, String> params = roleParams(role);
        params.put("role_name", role.Name);
        params.put("level", String.valueOf(role.Level));
        params.put("is_gs", role.IsGs ? "1" : "0");
        params.put("role_uid", role.Uid);
        params.put("zone_name", role.ZoneName);
        params.put("zone_region", String.valueOf(role.getZoneRegion()));
        post(PATH_ROLE_REPORT, params, jsonHandler("roleReport", callback));
    }

    public static void addLevelUpMission(FNRoleinfo role) {
        Map<String, String> params = roleParams(role);
        params.put("level", String.valueOf(role.Level));
        post(PATH_ROLE_LEVEL_UP, params, logHandler("levelUp"));
    }

    public static void addFunnelMission(int type, int step) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("step", String.valueOf(step));
        post(PATH_REPORT_FUNNEL, params, logHandler("funnel"));
    }

    public static void addActivityReportMission(FNActInfo info) {
        Map<String, String> params = roleParams(FNUserinfo.getRoleinfo());
        params.put("scene", info.getScene());
        params.put("activity_id", info.getActivityId());
        params.put("activity_action", info.getActivityAction());
        params.put("progress", info.getProgress());
        params.put("activity_rank", String.valueOf(info.getActivityRank()));
        post(PATH_REPORT_ACTIVITY, params, logHandler("activityReport"));
    }

    public static void addOnlineTimeMission(int seconds) {
        Map<String, String> params = roleParams(FNUserinfo.getRoleinfo());
        params.put("seconds", String.valueOf(seconds));
        post(PATH_REPORT_ONLINE, params, logHandler("onlineTime"));
    }

    /**
     * 同步 Google 广告 id
     */
    public static void addSyncDeviceIdMission(String gpsAdid) {
        Map<String, String> params = new HashMap<>();
        params.put("gps_adid", gpsAdid);
        post(PATH_DEVICE_SYNC, params, logHandler("syncDeviceId"));
    }

    /**
     * 同步当前用户的 adjust id
     */
    public static void addSyncAdjustMission() {
        Map<String, String> params = new HashMap<>();
        params.put("adjust_id", FNAdjustInfo.getAdjustId());
        post(PATH_ADJUST_SYNC, params, logHandler("syncAdjust"));
    }

    // -------------------------- 推送 --------------------------

    /**
     * 推送操作，opType 为 instant、add、update、del
     */
    public static void addPushMission(String opType, Map<String, String> params, IFNSysCallback<JSONObject> callback) {
        // The operation is appended to the path, so opType "add" posts to /sdk/push/add.
        post(PATH_PUSH + opType, params, jsonHandler("push " + opType, callback));
    }

    /**
     * 绑定推送 token
     *
     * @param fnUid 用户 id
     * @param regId 推送 token，空时用已保存的 firebase_token
     * @param lang  语言
     */
    public static void addPushBindMission(String fnUid, String regId, String lang) {
        String token = regId;
        // A null or empty regId falls back to the saved firebase_token, which is an empty string
        // when none was saved.
        if (TextUtils.isEmpty(token)) {
            token = SharedPreUtil.getString(FNContext.getInstance().getApplicationContext(), "firebase_token", "");
        }
        Map<String, String> params = new HashMap<>();
        params.put("fn_uid", fnUid);
        params.put("reg_id", token);
        params.put("lang", lang);
        post(PATH_PUSH_BIND, params, logHandler("pushBind"));
    }

    /**
     * 推送统计，opr 2 收到、3 点击
     */
    public static void addPushStatReportMission(String pushId, String contentId, String msgId, int opr) {
        Map<String, String> params = new HashMap<>();
        params.put("push_id", pushId);
        params.put("content_id", contentId);
        params.put("msg_id", msgId);
        params.put("opr", String.valueOf(opr));
        post(PATH_PUSH_STAT, params, logHandler("pushStat"));
    }

    // -------------------------- 查询 --------------------------

    /**
     * 文本内容检查；data {"pass":bool,"content":屏蔽后的文本}
     */
    public static void addCheckMsgContentMission(String content, IFNSysCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        post(PATH_MSG_CHECK, params, jsonHandler("checkMsgContent", callback));
    }

    /**
     * 邀请信息；params 可带 invite_code 绑定邀请人
     */
    public static void addInviteInfoMission(Map<String, String> params, IFNSysCallback<JSONObject> callback) {
        post(PATH_INVITE_INFO, params, jsonHandler("inviteInfo", callback));
    }

    /**
     * 通用请求：path 为完整地址（http 开头）或相对 SDK 服务端的路径；成功时回调 data 的文本与对象。
     */
    public static void addMission(String path, Map<String, String> params, final IMissionCallback callback) {
        // A full http URL bypasses the SDK base URL in post, but it still receives the common
        // parameters.
        post(path, params, new ResultHandler() {
            @Override
            public void onResult(int ret, String msg, JSONObject data) {
                FNLog.d(TAG, "addMission >> ret:" + ret + " msg:" + msg);
                if (callback == null) {
                    return;
                }
                if (ret == 0) {
                    // data is non-null here, because ret 0 can only come from a parsed reply.
                    callback.onSuccess(data.toString(), data);
                } else {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    // -------------------------- 商品与支付 --------------------------

    /**
     * 游戏商品 id 对应的商店商品 id；data {pid: store_pid}，未配置的 pid 不返回。
     */
    public static void addStorePidMission(Map<String, String> params, final IFNSysCallback<Map<String, String>> callback) {
        post(PATH_STORE_PID, params, new ResultHandler() {
            @Override
            public void onResult(int ret, String msg, JSONObject data) {
                FNLog.d(TAG, "storePid >> ret:" + ret + " msg:" + msg);
                if (callback == null) {
                    return;
                }
                if (ret != 0) {
                    callback.onError(ret, msg);
                    return;
                }
                // The data object is converted into a map from game pid to store pid.
                callback.onSuccess(FNUtils.toStringMap(data));
            }
        });
    }

    /**
     * 价格档位表；data {"currencyCode":"USD","data":[{"price":499,"storepid":"..","localPrice":"$4.99"}]}，
     * price 为美分。extra 为附加参数，可为 null。
     */
    public static void addStorePriceMission(Map<String, String> extra, IFNSysCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        // pt is written after extra is copied, so a pt in extra is overwritten by the current pay
        // type.
        params.put("pt", String.valueOf(FNUtils.getCurrentPayType()));
        post(PATH_STORE_PRICE, params, jsonHandler("storePrice", callback));
    }

    /**
     * 服务端下单；data {"order_id","store_pid"}
     */
    public static void addPayOrderMission(Map<String, String> params, final IFNSysCallback<FNOrderResp> callback) {
        post(PATH_PAY_ORDER, params, new ResultHandler() {
            @Override
            public void onResult(int ret, String msg, JSONObject data) {
                FNLog.d(TAG, "payOrder >> ret:" + ret + " msg:" + msg + " data:" + data);
                if (callback == null) {
                    return;
                }
                if (ret != 0) {
                    callback.onError(ret, msg);
                    return;
                }
                FNOrderResp resp;
                try {
                    // If FNOrderResp cannot read the data, the caller gets error -1 with "bad
                    // order data" instead of onSuccess.
                    resp = new FNOrderResp(data);
                } catch (Exception e) {
                    FNLog.e(TAG, "payOrder >> bad data " + e);
                    callback.onError(-1, "bad order data");
                    return;
                }
                callback.onSuccess(resp);
            }
        });
    }

    /**
     * 支付凭证验证（发货）；handler 收到 ret（0 成功）与 msg
     */
    public static void addPaySuccessMission(Map<String, String> params, final FNLoginHandler handler) {
        post(PATH_PAY_VERIFY, params, new ResultHandler() {
            @Override
            public void onResult(int ret, String msg, JSONObject data) {
                FNLog.d(TAG, "paySuccess >> ret:" + ret + " msg:" + msg + " data:" + data);
                if (handler != null) {
                    // Unlike jsonHandler, the handler gets both success and failure through one
                    // method, and ret tells them apart.
                    handler.onLoginResult(ret, msg);
                }
            }
        });
    }

    /**
     * 支付失败上报
     */
    public static void addPayFailMission(Map<String, String> params) {
        post(PATH_PAY_FAIL, params, logHandler("payFail"));
    }

    /**
     * 网页支付下单；data {"orderid","fntype14":支付页地址}
     *
     * @param extra 附加参数，可为 null
     */
    public static void addCreatePurchaseOrderMission(Activity activity, int pType, FNOrderInfo orderInfo,
                                                     Map<String, String> extra, IFNSysCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        // Order fields are written after extra, so they replace same-named extra entries; extra
        // can only add other keys.
        params.put("pt", String.valueOf(pType));
        params.put("pid", orderInfo.Pid);
        params.put("store_pid", orderInfo.StorePid);
        params.put("price", String.valueOf(orderInfo.Amount));
        params.put("amount_usd", String.valueOf(orderInfo.AmountUsd));
        params.put("title", orderInfo.Title);
        params.put("desc", orderInfo.Desc);
        params.put("params", orderInfo.Params);
        params.put("scene", orderInfo.getScene());
        params.put("notiUrl", orderInfo.getNotifyUrl());
        post(PATH_PAY_WEB_ORDER, params, jsonHandler("createPurchaseOrder", callback));
    }

    /**
     * 奖励档位（Fay）配置；payInfo 为 null 时只刷新状态
     */
    public static void addPayActInfoMission(Map<String, String> payInfo, IFNSysCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        if (payInfo != null) {
            params.putAll(payInfo);
        }
        post(PATH_PAY_ACT_INFO, params, jsonHandler("payActInfo", callback));
    }

    // -------------------------- 请求 --------------------------

    /**
     * 公共参数：应用、渠道、设备、用户与 SDK 版本
     */
    static Map<String, String> commonParams() {
        FNUserinfo userinfo = FNUserinfo.getInstance();
        Map<String, String> params = new HashMap<>();
        // Values are read fresh for every request, so uid and token change as soon as login or
        // logout updates FNUserinfo.
        params.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
        params.put("channel_id", FNUtils.getApplicationMetaData("FN_CHANNEL_ID"));
        params.put("device_id", userinfo.getDeviceId());
        params.put("uid", userinfo.FnUid);
        params.put("token", userinfo.Token);
        params.put("platform", FNUtils.getApplicationMetaData("FN_GAME_PLATFORM"));
        params.put("sdk_ver", BuildConfig.FN_SDK_VERSION);
        return params;
    }

    /**
     * 发送请求并解析 {"ret","msg","data"}；公共参数在前，params 同名时覆盖。
     */
    static void post(String path, Map<String, String> params, final ResultHandler handler) {
        final String url = path.startsWith("http") ? path : ConfigHelp.getSdkBaseUrl() + path;
        // Common parameters go in first and params second, so a caller-supplied uid or token
        // replaces the common one for that request.
        Map<String, String> body = commonParams();
        if (params != null) {
            body.putAll(params);
        }
        OkHttpUtil.post(url, body, new Callback() {
            @Override
            public void onSuccess(String response) {
                int ret;
                String msg;
                JSONObject data;
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply without ret is treated as error -1, not as success.
                    ret = json.optInt("ret", -1);
                    msg = json.optString("msg", "");
                    data = json.optJSONObject("data");
                    // Missing or non-object data becomes an empty object, so success handlers can
                    // call methods on it.
                    if (data == null) {
                        data = new JSONObject();
                    }
                } catch (JSONException e) {
                    FNLog.e(TAG, url + " >> bad response: " + response);
                    ret = -1;
                    msg = "bad response";
                    data = new JSONObject();
                }
                handler.onResult(ret, msg, data);
            }

            @Override
            public void onFailed(String error) {
                FNLog.e(TAG, url + " >> failed: " + error);
                // A network failure is the only case in which data is null, so handlers that read
                // data on failure must allow for it.
                handler.onResult(-1, error == null ? "network error" : error, null);
            }
        });
    }

    /**
     * 设备 id 参数（激活与登录时服务端据此识别设备）
     */
    private static Map<String, String> deviceParams() {
        // Each identifier comes from FNDeviceIdManager by kind, except the adjust id, which comes
        // from FNAdjustInfo.
        FNDeviceIdManager manager = FNDeviceIdManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("drm_id", manager.getDeviceId(FNDeviceIdManager.DRMID));
        params.put("guid", manager.getDeviceId(FNDeviceIdManager.Guid));
        params.put("android_id", manager.getDeviceId(FNDeviceIdManager.AndroidId));
        params.put("gps_adid", manager.getDeviceId(FNDeviceIdManager.GpsAdid));
        params.put("adjust_id", FNAdjustInfo.getAdjustId());
        params.put("oaid", manager.getDeviceId(FNDeviceIdManager.OAID));
        return params;
    }

    private static Map<String, String> roleParams(FNRoleinfo role) {
        Map<String, String> params = new HashMap<>();
        params.put("zone_id", role.ZoneId);
        params.put("role_id", role.RoleId);
        return params;
    }

    /**
     * Adapter that forwards every result to deliver under the given log name.
     */
    private static ResultHandler jsonHandler(final String name, final IFNSysCallback<JSONObject> callback) {
        return new ResultHandler() {
            @Override
            public void onResult(int ret, String msg, JSONObject data) {
                deliver(name, ret, msg, data, callback);
            }
        };
    }

    private static void deliver(String name, int ret, String msg, JSONObject data, IFNSysCallback<JSONObject> callback) {
        FNLog.d(TAG, name + " >> ret:" + ret + " msg:" + msg + " data:" + data);
        // With a null callback the result is still logged, and nothing else happens.
        if (callback == null) {
            return;
        }
        // Success passes data alone. Failure passes only ret and msg, so any data sent with an
        // error is dropped.
        if (ret == 0) {
            callback.onSuccess(data);
        } else {
            callback.onError(ret, msg);
        }
    }

    /**
     * 只记录结果的请求
     */
    static ResultHandler logHandler(final String name) {
        return new ResultHandler() {
            @Override
            public void onResult(int ret, String msg, JSONObject data) {
                // Nothing is passed back, so callers of log-only missions never learn whether the
                // request succeeded.
                if (ret == 0) {
                    FNLog.d(TAG, name + " >> ok");
                } else {
                    FNLog.w(TAG, name + " >> ret:" + ret + " msg:" + msg);
                }
            }
        };
    }
}
