/*
 * Exposes the SDK to the game as static methods, most of which pass the call to the module in
 * charge: login, payment, store, ads, statistics, platform pages, sharing, review, links,
 * vibration and screen recording. Init chains device-id collection and the server init request. Ad
 * and lifecycle events such as device activation, role creation and level-up go through
 * FNLifecycleBroadcast to reach the plugins. The game activity and context come from FNContext, so
 * FNApplication must have initialised it before these methods run.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.fensatec.analysis.FNActInfo;
import com.fensatec.bean.FNProductDetails;
import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IFNLogoutCallback;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.callback.data.FNDeviceData;
import com.fensatec.callback.data.FNGameData;
import com.fensatec.common.log.FNLog;
import com.fensatec.conf.AiHhelpCnf;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.conf.GameCnfV1;
import com.fensatec.constants.MetaDataConstants;
import com.fensatec.cpsdk.BuildConfig;
import com.fensatec.help.FNCustomerService;
import com.fensatec.info.QueryParams;
import com.fensatec.info.FNQueryInfo;
import com.fensatec.lifecycles.FNLifecycleBroadcast;
import com.fensatec.login.FNLoginManager;
import com.fensatec.market.MarketParams;
import com.fensatec.missions.FNDataMissions;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNAdjustIDNotifier;
import com.fensatec.notifier.FNBindNotifier;
import com.fensatec.notifier.FNItemPriceNotifier;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnAdNoifier;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.platform.PlatformManager;
import com.fensatec.platform.PlatformParams;
import com.fensatec.protocol.IFNAdjust;
import com.fensatec.protocol.IFNFirebase;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.purchase.FNPurchaseManager;
import com.fensatec.record.FNScreenRecordNotifier;
import com.fensatec.record.FNScreenRecorder;
import com.fensatec.share.FNShareManager;
import com.fensatec.share.ShareParams;
import com.fensatec.store.StoreManager;
import com.fensatec.survey.SurveyActivity;
import com.fensatec.type.FNLoginType;
import com.fensatec.ui.FNWebActivity;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.device_id.FNDeviceIdManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 对游戏的静态入口。每个方法交给实际负责的模块处理。
 */
public class FNSdk {
    private static final String TAG = "FNSdk";
    /**
     * 支付渠道上报的用户取消码（与 Google Play Billing 的 USER_CANCELED 相同）
     */
    private static final int PAY_USER_CANCELED = 1;

    private static IFNAdjust adjustHandler;
    /**
     * Null until setFirebaseHandler is called; onReportFirebase drops events while it is null.
     */
    private static IFNFirebase firebaseHandler;

    /**
     * 初始化：取设备标识，再从服务端取 SDK 配置
     */
    public static void Init(final IFNSysCallback<Map<String, String>> callback) {
        FNLog.d(TAG, "Init >>");
        // The server init request is queued only inside the device-id completion callback, so it
        // runs after collection finishes.
        FNDeviceIdManager.getInstance().initDeviceId(() -> {
            FNMissions.addInitMission(new IFNSysCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    // Customer service counts as available when AiHhelpCnf holds an app id or the
                    // FN_CUSTOMER_HELP_GAME_CODE metadata is non-empty.
                    FNContext.hasCustomerService = !TextUtils.isEmpty(AiHhelpCnf.getInstance().getAppid())
                            || !TextUtils.isEmpty(FNUtils.getApplicationMetaData(MetaDataConstants.FN_CUSTOMER_HELP_GAME_CODE));
                    // Plugins get onDeviceActive only when the server response marks the device as
                    // new; a missing key reads as false.
                    if (data.optBoolean("is_new_device")) {
                        FNLifecycleBroadcast.getInstance().onDeviceActive();
                    }
                    // The map carries the SDK version, the overseas flag as the text "true" or
                    // "false", and the device id.
                    Map<String, String> result = new HashMap<>();
                    result.put("sdk_ver", BuildConfig.FN_SDK_VERSION);
                    result.put("oversea", String.valueOf(ConfigHelp.isOverseasEnv()));
                    result.put("fn_deviceid", FNUserinfo.getInstance().getDeviceId());
                    callback.onSuccess(result);
                }

                @Override
                public void onError(int code, String msg) {
                    callback.onError(code, msg);
                }
            });
        });
    }

    public static String getSdkInfo(Activity activity) {
        JSONObject json = new JSONObject();
        // If a JSONException is thrown, it is logged and the fields added before it are still
        // returned.
        try {
            json.put("sdk_ver", BuildConfig.FN_SDK_VERSION);
            json.put("sdk_ver_code", BuildConfig.FN_SDK_VERSION_CODE);
            json.put("sdk_date", BuildConfig.FN_SDK_VERSION_DATE);
            json.put("fn_deviceid", FNUserinfo.getInstance().getDeviceId());
            json.put("adjust_id", FNAdjustInfo.getAdjustId());
            json.put("oversea", ConfigHelp.isOverseasEnv());
        } catch (JSONException e) {
            FNLog.e(TAG, e);
        }
        return json.toString();
    }

    public static FNDeviceData getDeviceData() {
        return new FNDeviceData(FNContext.getInstance().getApplicationContext());
    }

    public static FNGameData getGameData(Activity activity) {
        return new FNGameData(activity);
    }

    public static boolean isOversea() {
        return ConfigHelp.isOverseasEnv();
    }

    // ---------------- 账号 ----------------

    public static void Login(FNLoginNotifier notifier) {
        FNLoginManager.getInstance().login(notifier);
    }

    public static void logout() {
        FNLoginManager.getInstance().logout();
    }

    public static void setLogoutCallback(IFNLogoutCallback callback) {
        FNLoginManager.getInstance().setLogoutCallback(callback);
    }

    public static void setSwitchAccountCallback(IFNCallback<String> callback) {
        FNLoginManager.getInstance().setSwitchAccountCallback(callback);
    }

    public static void onBindAccount(int loginType, FNBindNotifier notifier) {
        FNLoginManager.getInstance().bind(loginType, notifier);
    }

    /**
     * 以本平台的第三方账号绑定（GP 为 Google）
     */
    public static void bindAccount(final IFNCallback<String> callback) {
        // Adapts the boolean notifier to IFNCallback; a failure is reported as code -1 with the
        // response text as the message.
        onBindAccount(FNLoginType.LoginTypeGoogle, (isSuccess, response) -> {
            if (isSuccess) {
                callback.onSuccess(response);
            } else {
                callback.onError(-1, response);
            }
        });
    }

    public static void deleteAccount(final IFNCallback<Boolean> callback) {
        // Sends an empty parameter map. The callback gets true on success, or the server's code
        // and message on failure; the failure data is dropped.
        FNMissions.addDelAccountMission(new HashMap<>(), new IFNHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(true);
            }

            @Override
            public void onFail(int code, String msg, JSONObject data) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * 上报角色登录；新角色通知各插件
     */
    public static void onLogin(FNRoleinfo roleinfo) {
        // The role is stored locally before the report is queued, so the local role is set even if
        // the report fails.
        FNUserinfo.getInstance().initRoleInfo(roleinfo);
        FNMissions.addRoleReportMission(roleinfo, new IFNSysCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Plugins get onCreateRole only when the server marks the role as new; a report
                // error is only logged.
                if (data.optBoolean("is_new_role")) {
                    FNLifecycleBroadcast.getInstance().onCreateRole();
                }
            }

            @Override
            public void onError(int code, String msg) {
                FNLog.e(TAG, "onLogin >> role report code:" + code + " msg:" + msg);
            }
        });
    }

    public static void onLevelUp(int level) {
        // The local level update, the server report and the plugin broadcast happen in that order,
        // without waiting for the report.
        FNUserinfo.getInstance().LevelUp(level);
        FNMissions.addLevelUpMission(FNUserinfo.getRoleinfo());
        FNLifecycleBroadcast.getInstance().onPlayerLevelUp();
    }

    public static void FunnelReport(int type, int step) {
        FNMissions.addFunnelMission(type, step);
    }

    public static void onActivityProgress(FNActInfo actInfo) {
        FNMissions.addActivityReportMission(actInfo);
    }

    // ---------------- 支付与商店 ----------------

    public static void Pay(FNOrderInfo orderInfo, FnPaymentNotifier notifier) {
        // The notifier is registered with FNNotifierMgr as well as passed to the purchase manager.
        FNNotifierMgr.setPayNoti(notifier);
        FNPurchaseManager.getInstance().pay(orderInfo, notifier);
    }

    /**
     * payType names a purchase channel number, such as the 11 that FNApplication registers for
     * GooglePay.
     */
    public static void Pay(int payType, FNOrderInfo orderInfo, FnPaymentNotifier notifier) {
        FNNotifierMgr.setPayNoti(notifier);
        FNPurchaseManager.getInstance().pay(payType, orderInfo, notifier);
    }

    /**
     * 用户取消转为 onCancel，其他错误转为 onFailed
     */
    public static void onPayError(int code, String message, FnPaymentNotifier notifier) {
        FNLog.d(TAG, "onPayError >> code:" + code + " msg:" + message);
        // With a null notifier, the error is only logged.
        if (notifier == null) {
            return;
        }
        // Code 1 becomes onCancel. Any other code, including 0, becomes onFailed with
        // FNOrderResult.getInstance() and the message.
        if (code == PAY_USER_CANCELED) {
            notifier.onCancel();
        } else {
            notifier.onFailed(FNOrderResult.getInstance(), message);
        }
    }

    public static void getPriceList(List<String> skuIdList, FNItemPriceNotifier notifier) {
        StoreManager.getInstance().getPriceList(skuIdList, notifier);
    }

    public static void getProductsInfoByPrice(List<String> priceList, IFNSysCallback<List<FNProductDetails>> callback) {
        StoreManager.getInstance().getProductsInfoByPrice(priceList, callback);
    }

    // ---------------- 广告 ----------------

    public static void setAdCallback(FnAdNoifier notifier) {
        FNNotifierMgr.setAdNoti(notifier);
    }

    public static boolean isReadyAd() {
        return FNLifecycleBroadcast.getInstance().isReadyAd();
    }

    public static void onPreLoadRewardVideo() {
        FNLifecycleBroadcast.getInstance().onPreLoadRewardVideo();
    }

    public static void showAd() {
        FNLifecycleBroadcast.getInstance().onShowAd();
    }

    // ---------------- 统计 ----------------

    public static void setAdjustHandler(IFNAdjust handler) {
        adjustHandler = handler;
    }

    public static void setFirebaseHandler(IFNFirebase handler) {
        firebaseHandler = handler;
    }

    public static void onReportFirebase(String event) {
        if (firebaseHandler != null && !TextUtils.isEmpty(event)) {
            firebaseHandler.onEvent(event);
        }
    }

    public static void getAdjustId(FNAdjustIDNotifier notifier) {
        // An id that is already stored is delivered at once, before this method returns.
        if (!TextUtils.isEmpty(FNAdjustInfo.getAdjustId())) {
            notifier.onResult(FNAdjustInfo.getAdjustId());
            return;
        }
        // adjust id 取到后由 FNAdjustIdTimer 回调
        FNNotifierMgr.setAdjustIDNotifier(notifier);
    }

    // ---------------- 平台功能 ----------------

    public static void platformManager(Activity activity, PlatformParams params) {
        // Other action types match no case and do nothing; a null action type throws when switched
        // on.
        switch (params.getActionType()) {
            case SHOW:
                PlatformManager.showPlatform();
                break;
            case HIDE:
                PlatformManager.hidePlatform();
                break;
            case WINDOW_PAGE:
                // The account page opens with an empty parameter map.
                PlatformManager.openPage("account", new HashMap<>());
                break;
        }
    }

    public static void ShowCustomerService(String entrance, JSONObject params) {
        FNCustomerService.show(entrance, params);
    }

    public static void shareWithPlatform(Activity activity, ShareParams shareParams) {
        FNShareManager.getInstance().share(activity, shareParams);
    }

    public static void Review(final IFNCallback<Map> callback) {
        Activity activity = FNContext.getInstance().getGameActivity();
        final ReviewManager manager = ReviewManagerFactory.create(FNContext.getInstance().getApplicationContext());
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            // A failed request, or no game activity when Review was called, reports -1 with
            // "request review failed". Success below means the review flow finished, not that the
            // user left a review.
            if (!request.isSuccessful() || activity == null) {
                callback.onError(-1, "request review failed");
                return;
            }
            ReviewInfo reviewInfo = request.getResult();
            manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(flow -> {
                if (flow.isSuccessful()) {
                    callback.onSuccess(new HashMap<String, String>());
                } else {
                    callback.onError(-1, "launch review failed");
                }
            });
        });
    }

    public static void launchAppMarket(Activity activity, MarketParams params) {
        // Only GOOGLE_PLAY is handled; any other market type returns without opening anything.
        if (params.getMarketType() != MarketParams.MarketType.GOOGLE_PLAY) {
            return;
        }
        String packageName = activity.getPackageName();
        // The market: scheme needs a store app. If starting it throws, the same package id is
        // opened as a store web page instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Throwable e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void navigateToSurvey(String surveyId, IFNCallback<Boolean> callback) {
        Activity activity = FNContext.getInstance().getGameActivity();
        // Falls back to the application context when no game activity exists.
        Context context = activity != null ? activity : FNContext.getInstance().getApplicationContext();
        SurveyActivity.launch(context, surveyId, callback);
    }

    public static boolean checkGoToSite() {
        return !TextUtils.isEmpty(GameCnfV1.getInstance().getHomeUrl());
    }

    public static void GoToSite() {
        String homeUrl = GameCnfV1.getInstance().getHomeUrl();
        Activity activity = FNContext.getInstance().getGameActivity();
        // With no home URL configured or no game activity, nothing opens and no report is sent;
        // the visit is reported only after the browser intent starts.
        if (TextUtils.isEmpty(homeUrl) || activity == null) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(homeUrl)));
        FNDataMissions.addGwReportMission();
    }

    /**
     * 打开配置中该场景的链接，附加 extra 参数；inApp 时在 SDK 的网页中打开，否则交给浏览器
     */
    public static void openLink(String scene, boolean inApp, Map<String, String> extra, IFNCallback<Boolean> callback) {
        String link = GameCnfV1.getInstance().getLink(scene);
        Activity activity = FNContext.getInstance().getGameActivity();
        // A missing link and a missing game activity both report the same "no link for scene"
        // error.
        if (TextUtils.isEmpty(link) || activity == null) {
            callback.onError(-1, "no link for scene: " + scene);
            return;
        }
        // Extra pairs are appended as encoded query parameters and existing ones are kept; for
        // example, extra {b=2} on a link ending in ?a=1 gives ?a=1&b=2.
        Uri.Builder builder = Uri.parse(link).buildUpon();
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String url = builder.build().toString();
        // Success is reported once the activity starts. Any throwable, such as no app handling the
        // link, is reported as -1 with its message.
        try {
            if (inApp) {
                FNWebActivity.launch(activity, url);
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            callback.onSuccess(true);
        } catch (Throwable e) {
            callback.onError(-1, e.getMessage());
        }
    }

    public static void queryInfo(Activity activity, QueryParams params) {
        FNQueryInfo.query(activity, params);
    }

    public static void onVibrator(int milliseconds, int amplitude) {
        // Returns silently when the device has no vibrator.
        Vibrator vibrator = (Vibrator) FNContext.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // From API 26, VibrationEffect.createOneShot is used, which requires an amplitude of 1 to
        // 255 or DEFAULT_AMPLITUDE. Older versions vibrate for the given time and ignore
        // amplitude.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    // ---------------- 录屏 ----------------

    public static void setScreenRecordNotifier(FNScreenRecordNotifier notifier) {
        FNScreenRecorder.getInstance().setNotifier(notifier);
    }

    public static void startRecord() {
        FNScreenRecorder.getInstance().start();
    }

    public static void stopRecord() {
        FNScreenRecorder.getInstance().stop();
    }
}
