/*
 * Bridges a JavaScript game layer to the native FNSdk. String notify types coming from the script
 * side are mapped to SDK calls. Each handler builds a result object, serializes it with fastjson
 * and passes it to the abstract sendNotifyToJavaScript under a fixed callback name, either at once
 * or from inside an SDK callback. The one piece of shared state is the isInit flag. The first
 * message of any type triggers init through checkInit, and init registers the ad and screen-record
 * listeners, whose events later reach JavaScript without any request. Most asynchronous handlers
 * create their result object before the SDK call. Success paths mark it with defaultSuccess or
 * success, and cancel and error paths send it unmarked.
 */
package com.fensatec.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fensatec.FNContext;
import com.fensatec.FNPush;
import com.fensatec.FNSdk;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.bean.FNProductDetails;
import com.fensatec.bridge.info.ProductInfo;
import com.fensatec.bridge.result.AdResult;
import com.fensatec.bridge.result.AdRewardResult;
import com.fensatec.bridge.result.AdjustIdResult;
import com.fensatec.bridge.result.BindAccountResult;
import com.fensatec.bridge.result.CheckGoToSiteResult;
import com.fensatec.bridge.result.CommonResult;
import com.fensatec.bridge.result.DeviceDataResult;
import com.fensatec.bridge.result.GetClipboardResult;
import com.fensatec.bridge.result.GetProductsInfoResult;
import com.fensatec.bridge.result.LoginResult;
import com.fensatec.bridge.result.PayResult;
import com.fensatec.bridge.result.QueryInfoResult;
import com.fensatec.bridge.result.ScreenRecordResult;
import com.fensatec.bridge.result.SwitchAccountResult;
import com.fensatec.bridge.result.UserInfoResult;
import com.fensatec.bridge.util.BridgeUtils;
import com.fensatec.bridge.util.NativeShareUtil;
import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IFNLogoutCallback;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.callback.data.FNDeviceData;
import com.fensatec.callback.data.FNGameData;
import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.common.log.FNLog;
import com.fensatec.common.runtime.RestartPackage;
import com.fensatec.info.IFNQueryInfoCallback;
import com.fensatec.info.QueryParams;
import com.fensatec.liboversea.facebook.bean.FbFriend;
import com.fensatec.market.MarketParams;
import com.fensatec.notifier.FNAdjustIDNotifier;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.notifier.FnAdNoifier;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.platform.PlatformParams;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.record.FNScreenRecordNotifier;
import com.fensatec.share.IFNShareCallback;
import com.fensatec.share.ShareParams;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Concrete subclasses only supply the transport back to JavaScript; all request parsing, SDK calls
 * and result shaping happen in this class.
 */
public abstract class BaseBridge {
    /**
     * Static and not final, so a single log tag is shared by every subclass instance.
     */
    protected static String TAG = "BaseBridge";
    /**
     * Becomes true inside init after the first FNSdk.Init call and is never reset, so the ad and
     * screen-record notifiers are registered once per instance.
     */
    private boolean isInit = false;

    /**
     * Lazy initialization guard run before every dispatched message; after the first init it
     * returns immediately.
     */
    protected void checkInit() {
        if (isInit) {
            return;
        }
        init();
    }

    /**
     * Entry point for every script message: notifyType picks the handler and message is the raw
     * JSON argument string handed to it unchanged. Types with no matching case only produce the
     * two log lines.
     */
    protected void handlerReceiveJsNotify(String notifyType, String message) {
        FNLog.d(TAG, "handlerReceiveJsNotify notifyType: " + notifyType + " message:" + message);
        // Runs before the switch, so a first message of type "init" calls init twice: once here
        // and once in the case below. FNSdk.Init is then issued twice and initCallBack is sent
        // once per Init callback, while the listeners are still registered only once.
        checkInit();
        // Looked up once per message and passed to every handler, including those that ignore it.
        Activity activity = FNContext.getInstance().getGameActivity();
        switch (notifyType) {
            case "init":
                init();
                break;
            case "login":
                login(activity, message);
                break;
            case "logout":
                logout(activity, message);
                break;
            case "setLogoutListener":
                setLogoutListener(activity, message);
                break;
            case "setSwitchAccountListener":
                setSwitchAccountListener(activity, message);
                break;
            case "showRewardVideo":
                showRewardVideo(activity, message);
                break;
            case "preloadRewardVideo":
            // Both preload and listener registration answer with the current ad readiness through
            // queryAdLoadState instead of having separate handlers.
            case "setLoadedListener":
                queryAdLoadState(activity, message);
                break;
            case "pay":
                pay(activity, message);
                break;
            case "getPriceList":
                getPriceList(activity, message);
                break;
            case "reportLevelUp":
                reportLevelUp(activity, message);
                break;
            case "reportAnalytics":
                reportAnalytics(activity, message);
                break;
            case "reportActivityBehavior":
                reportActivityBehavior(activity, message);
                break;
            case "exitGame":
                exitGame(activity, message);
                break;
            case "reportOpenId":
                reportOpenId(activity, message);
                break;
            case "getUserInfo":
                getUserInfo(activity, message);
                break;
            // The script-side name differs from the handler name; the "enable" and "float_state"
            // fields are interpreted in platformManager.
            case "setFloatingWindowEnable":
                platformManager(activity, message);
                break;
            case "pushMessage":
                pushMessage(activity, message);
                break;
            case "vibrateShort":
                vibrateShort(activity, message);
                break;
            case "showCustomerService":
                showCustomerService(activity, message);
                break;
            case "getClipboardData":
                getClipBoard(activity, message);
                break;
            case "setClipboardData":
                setClipBoardData(activity, message);
                break;
            case "shareAppMessage":
                shareAppMessage(activity, message);
                break;
            case "launchReview":
                launchReview(activity, message);
                break;
            case "launchAppMarket":
                launchAppMarket(activity, message);
                break;
            case "navigateToSurvey":
                navigateToSurvey(activity, message);
                break;
            case "checkGoToSite":
                checkGoToSite(activity, message);
                break;
            case "goToSite":
                goToSite(activity, message);
                break;
            case "openLink":
                openLink(activity, message);
                break;
            case "screenRecord":
                screenRecord(activity, message);
                break;
            case "bindAccount":
                bindAccount(activity, message);
                break;
            case "deleteAccount":
                deleteAccount(activity, message);
                break;
            case "getAdjustId":
                getAdjustId(activity, message);
                break;
            case "restart":
                restart(activity, message);
                break;
            case "getSystemInfo":
                getSystemInfo(activity, message);
                break;
            case "queryInfo":
                queryInfo(activity, message);
                break;
        }
        // Logged after the switch for every message, including unknown types, so it does not
        // confirm that any handler ran.
        FNLog.d(TAG, "handlerJsNotify >> notifyType:" + notifyType + " called");
    }

    /**
     * Calls FNSdk.Init each time it runs, and reports the outcome on "initCallBack". Only the
     * first run goes on to install the ad and screen-record notifiers.
     */
    protected void init() {
        FNLog.d(TAG, "init >>");
        FNSdk.Init(new IFNSysCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                FNLog.d(TAG, "Init onSuccess >> data:" + data);
                CommonResult commonResult = new CommonResult();
                commonResult.defaultSuccess();
                sendNotifyToJavaScript("initCallBack", JSON.toJSONString(commonResult));
            }

            @Override
            public void onError(int code, String message) {
                FNLog.e(TAG, "Init onError >> code:" + code + " msg:" + message);
                CommonResult commonResult = new CommonResult();
                // The error path sends a CommonResult without defaultSuccess, so JavaScript tells
                // failure from success only by the result's own fields; code and message are only
                // logged.
                sendNotifyToJavaScript("initCallBack", JSON.toJSONString(commonResult));
            }
        });
        // The guard sits after the Init call on purpose: a repeated "init" message re-runs the SDK
        // initialization and its callback but does not register the notifiers a second time.
        if (isInit) {
            return;
        }
        isInit = true;
        // Global ad listener whose events are forwarded as unsolicited notifications;
        // showRewardVideo and queryAdLoadState depend on it for their outcomes.
        FNSdk.setAdCallback(new FnAdNoifier() {
            @Override
            public void onPlayStart() {
                FNLog.d(TAG, "FnAdNoifier onPlayStart >>");
                AdResult adResult = new AdResult();
                adResult.success("AdPlayStart");
                sendNotifyToJavaScript("onAdPlayStart", JSON.toJSONString(adResult));
            }

            @Override
            public void onPlayEnd() {
                FNLog.d(TAG, "FnAdNoifier onPlayEnd >>");
                AdResult adResult = new AdResult();
                adResult.success("AdPlayEnd");
                sendNotifyToJavaScript("onAdPlayEnd", JSON.toJSONString(adResult));
            }

            @Override
            public void onPlayFailed() {
                FNLog.d(TAG, "FnAdNoifier onPlayFailed >>");
                AdResult adResult = new AdResult();
                // Failure only sets msg and never calls success, so the result keeps its initial
                // status.
                adResult.msg = "AdPlayFailed";
                sendNotifyToJavaScript("onAdPlayFailed", JSON.toJSONString(adResult));
            }

            @Override
            public void onLoaded() {
                FNLog.d(TAG, "FnAdNoifier onLoaded >>");
                AdResult adResult = new AdResult();
                adResult.success("AdReady");
                sendNotifyToJavaScript("onAdLoaded", JSON.toJSONString(adResult));

            }

            @Override
            public void onLoadFail() {
                FNLog.d(TAG, "FnAdNoifier onLoadFail >>");
                AdResult adResult = new AdResult();
                adResult.msg = "AdLoadFail";
                // A load failure is reported on the same "onAdLoaded" channel as a successful
                // load, and queryAdLoadState uses it too; the script side must inspect the result
                // to tell ready from failed.
                sendNotifyToJavaScript("onAdLoaded", JSON.toJSONString(adResult));
            }

            @Override
            public void onAdClosed(boolean isAdEnd) {
                FNLog.d(TAG, "FnAdNoifier onAdClosed >> isAdEnd:" + isAdEnd);
                // The closing event carries only isAdEnd through AdResult.success(boolean); the
                // reward itself arrives separately through onReward.
                sendNotifyToJavaScript("onAdClose", JSON.toJSONString(new AdResult().success(isAdEnd)));
            }

            @Override
            public void onAdPlayClicked() {
                FNLog.d(TAG, "FnAdNoifier onAdPlayClicked >>");
                AdResult adResult = new AdResult();
                adResult.success("AdPlayClicked");
                sendNotifyToJavaScript("onAdPlayClicked", JSON.toJSONString(adResult));
            }

            @Override
            public void onReward(double amount, String currency) {
                FNLog.d(TAG, "FnAdNoifier onReward >> amount:" + amount + " currency:" + currency);
                AdRewardResult adRewardResult = new AdRewardResult();
                // Amount and currency come straight from the SDK and are sent on "onAdReward";
                // nothing here validates or converts them.
                adRewardResult.success(amount, currency);
                sendNotifyToJavaScript("onAdReward", JSON.toJSONString(adRewardResult));
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                // Only logged; no JavaScript notification exists for this event.
                FNLog.d(TAG, "FnAdNoifier onInstalled >> fileName:" + fileName + "appName:" + appName);
            }
        });
        // Listener for recordings started and stopped by screenRecord. One "screenRecordListener"
        // channel carries both the start event and the final outcome, which ScreenRecordResult
        // distinguishes.
        FNSdk.setScreenRecordNotifier(new FNScreenRecordNotifier() {

            @Override
            public void onStart() {
                FNLog.d(TAG, "ScreenRecordNotifier onStart >>");
                ScreenRecordResult result = new ScreenRecordResult();
                result.onStart();
                sendNotifyToJavaScript("screenRecordListener", JSON.toJSONString(result));
            }

            @Override
            public void onStop() {
                // The stop event itself is not forwarded; JavaScript learns of the end only
                // through onSuccess with the video path or through onError.
                FNLog.d(TAG, "ScreenRecordNotifier onStop >>");
            }


            @Override
            public void onSuccess(String path) {
                FNLog.i(TAG, "ScreenRecordNotifier onSuccess >> videoPath:" + path);
                ScreenRecordResult result = new ScreenRecordResult();
                // The recorded file path is packed into the stop-shaped result, so success and
                // failure both arrive as a stop event.
                result.onStop(path);
                sendNotifyToJavaScript("screenRecordListener", JSON.toJSONString(result));
            }

            @Override
            public void onError(int code, String message) {
                FNLog.e(TAG, "ScreenRecordNotifier onError >> code:" + code + " msg:" + message);
                ScreenRecordResult result = new ScreenRecordResult();
                result.onStop(code, message);
                sendNotifyToJavaScript("screenRecordListener", JSON.toJSONString(result));
            }
        });
        FNLog.d(TAG, "init >> called");
    }

    /**
     * Synchronous handler that merges device data, game data, notch height and SDK info into one
     * DeviceDataResult and sends it on "getSystemInfoCallBack"; the JSON argument is not read.
     */
    protected void getSystemInfo(Activity activity, String jsonStr) {
        FNLog.d(TAG, "getSystemInfo >>");
        FNDeviceData deviceData = FNSdk.getDeviceData();
        FNLog.d(TAG, "FNSdk.getDeviceData:" + JSON.toJSONString(deviceData));

        DeviceDataResult deviceDataResult = new DeviceDataResult();
        deviceDataResult.os = deviceData.getOs();
        deviceDataResult.brand = deviceData.getBrand();
        deviceDataResult.model = deviceData.getModel();
        deviceDataResult.language = deviceData.getLanguage();
        deviceDataResult.country = deviceData.getCountry();
        deviceDataResult.platform = deviceData.getPlatform();
        deviceDataResult.manufacturer = deviceData.getManufacturer();
        deviceDataResult.timeZone = deviceData.getTimeZone();
        // Converted to a String because the result field is a String; the number comes from
        // BridgeUtils.getNotchHeight for the current activity.
        deviceDataResult.notch_height = String.valueOf(BridgeUtils.getNotchHeight(activity));

        FNGameData gameData = FNSdk.getGameData(activity);
        deviceDataResult.versionCode = gameData.getVersionCode();
        deviceDataResult.versionName = gameData.getVersionName();
        // Read by key through FNUtils.getApplicationMetaData, not from the game data object like
        // the neighbouring fields.
        deviceDataResult.channelId = FNUtils.getApplicationMetaData("FN_CHANNEL_ID");
        deviceDataResult.subChannelId = gameData.getVersionCode();
        deviceDataResult.firstInstallTime = gameData.getFirstInstallTime();
        deviceDataResult.lastUpdateTime = gameData.getLastUpdateTime();
        deviceDataResult.oaid = gameData.getOaid();
        deviceDataResult.guid = gameData.getGuid();
        deviceDataResult.drmid = gameData.getDrmid();
        deviceDataResult.isPxy = gameData.isPxy();
        deviceDataResult.isEmulator = gameData.isEmulator();
        deviceDataResult.isRoot = gameData.isRoot();

        // Raw SDK info as FNSdk returns it; it is logged separately to make the payload easy to
        // inspect.
        deviceDataResult.sdkInfo = FNSdk.getSdkInfo(activity);
        FNLog.d(TAG, "getSystemInfo >> sdkInfo:" + deviceDataResult.sdkInfo);

        // The result is always marked successful; there is no failure path.
        deviceDataResult.defaultSuccess();
        sendNotifyToJavaScript("getSystemInfoCallBack", JSON.toJSONString(deviceDataResult));
        FNLog.d(TAG, "getSystemInfo >> called");
    }

    /**
     * Asynchronous; the id reaches JavaScript on "getAdjustIdCallBack" whenever the notifier
     * fires. The notifier has no error method, so the result is always built with success.
     */
    protected void getAdjustId(Activity activity, String jsonStr) {
        FNLog.d(TAG, "getAdjustId >>");
        FNSdk.getAdjustId(new FNAdjustIDNotifier() {
            @Override
            public void onResult(String adjustId) {
                AdjustIdResult result = new AdjustIdResult();
                result.success(adjustId);
                sendNotifyToJavaScript("getAdjustIdCallBack", JSON.toJSONString(result));
            }
        });
        FNLog.d(TAG, "getAdjustId >> called");
    }

    /**
     * Turns a JSON request into QueryParams: optional "extraParam" entries become extra parameters
     * and the integer "type" selects the query kind and a matching typed callback. The SDK call is
     * issued once after the switch.
     */
    private void queryInfo(Activity activity, String jsonStr) {
        FNLog.d(TAG, "queryInfo >>");
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        QueryParams.Builder paramBuilder = new QueryParams.Builder();
        // extraParam is optional; each value is read as a string, and a key whose value cannot be
        // read is logged and skipped without stopping the others.
        JSONObject extraParamJsonObj = jsonObject.getJSONObject("extraParam");
        if (extraParamJsonObj != null) {
            for (String extraKey : extraParamJsonObj.keySet()) {
                try {
                    paramBuilder.addExtraParam(extraKey, extraParamJsonObj.getString(extraKey));
                } catch (Throwable e) {
                    FNLog.e(TAG, "queryInfo >> extraParam 获取传参异常 key:" + extraKey);
                }
            }
        }
        // "type" must be present: getInteger yields an Integer that is unboxed to int here.
        int type = jsonObject.getInteger("type");
        // Codes map 0 friends list, 1 zone region, 2 Google DMA, 3 message content check, 4 push
        // info, 5 ad source name, 6 share info, 7 invite info and 8 deep link query. Every case
        // answers on "queryInfoCallBack".
        switch (type) {
            case 0:
                paramBuilder.setType(QueryParams.QueryType.GET_FB_FRIENDS);
                paramBuilder.setSDKInfoCallback(new IFNQueryInfoCallback<List<FbFriend>>() {
                    // Each callback owns one QueryInfoResult tagged with the numeric type, so
                    // JavaScript can match the answer to its request; success and error fill the
                    // same instance before it is serialized.
                    final QueryInfoResult queryInfoResult = new QueryInfoResult(type);

                    @Override
                    public void onSuccess(List<FbFriend> fbFriendList) {
                        FNLog.i(TAG, "queryInfo >> GET_FB_FRIENDS onSuccess fbFriendList:" + fbFriendList);
                        // Friends go through a dedicated setter because the payload is a list of
                        // FbFriend objects rather than a string.
                        queryInfoResult.onSuccessWithGetFbFriends(fbFriendList);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }

                    @Override
                    public void onError(int code, String message) {
                        FNLog.e(TAG, "queryInfo >> GET_FB_FRIENDS onError code:" + code + " message:" + message);
                        queryInfoResult.onError(code, message);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }
                });
                break;
            case 1:
                paramBuilder.setType(QueryParams.QueryType.GET_ZONE_REGION);
                paramBuilder.setSDKInfoCallback(new IFNQueryInfoCallback<Integer>() {
                    final QueryInfoResult queryInfoResult = new QueryInfoResult(type);

                    @Override
                    public void onSuccess(Integer zoneRegion) {
                        FNLog.i(TAG, "queryInfo >> GET_ZONE_REGION onSuccess zoneRegion:" + zoneRegion);
                        // The region arrives as an Integer and has its own setter; the
                        // string-valued query kinds all use the generic onSuccess.
                        queryInfoResult.onSuccessWithGetZoneRegion(zoneRegion);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }

                    @Override
                    public void onError(int code, String message) {
                        FNLog.e(TAG, "queryInfo >> GET_ZONE_REGION onError code:" + code + " message:" + message);
                        queryInfoResult.onError(code, message);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }
                });
                break;
            case 2:
                paramBuilder.setType(QueryParams.QueryType.GET_GOOGLE_DMA);
                paramBuilder.setSDKInfoCallback(new IFNQueryInfoCallback<String>() {
                    final QueryInfoResult queryInfoResult = new QueryInfoResult(type);

                    @Override
                    public void onSuccess(String googleDmaJson) {
                        FNLog.i(TAG, "queryInfo >> GET_GOOGLE_DMA onSuccess googleDmaJson:" + googleDmaJson);
                        queryInfoResult.onSuccess(googleDmaJson);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }

                    @Override
                    public void onError(int code, String message) {
                        FNLog.e(TAG, "queryInfo >> GET_GOOGLE_DMA onError code:" + code + " message:" + message);
                        queryInfoResult.onError(code, message);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }
                });
                break;
            case 3:
                paramBuilder.setType(QueryParams.QueryType.CHECK_MSG_CONTENT);
                paramBuilder.setSDKInfoCallback(new IFNQueryInfoCallback<String>() {
                    final QueryInfoResult queryInfoResult = new QueryInfoResult(type);

                    @Override
                    public void onSuccess(String content) {
                        FNLog.i(TAG, "queryInfo >> CHECK_MSG_CONTENT onSuccess content:" + content);
                        queryInfoResult.onSuccess(content);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }

                    @Override
                    public void onError(int code, String message) {
                        FNLog.e(TAG, "queryInfo >> CHECK_MSG_CONTENT onError code:" + code + " message:" + message);
                        queryInfoResult.onError(code, message);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }
                });
                break;
            case 4:
                paramBuilder.setType(QueryParams.QueryType.GET_PUSH_INFO);
                paramBuilder.setSDKInfoCallback(new IFNQueryInfoCallback<String>() {
                    final QueryInfoResult queryInfoResult = new QueryInfoResult(type);

                    @Override
                    public void onSuccess(String pushInfo) {
                        FNLog.i(TAG, "queryInfo >> GET_PUSH_INFO onSuccess pushInfo:" + pushInfo);
                        queryInfoResult.onSuccess(pushInfo);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }

                    @Override
                    public void onError(int code, String message) {
                        FNLog.e(TAG, "queryInfo >> GET_PUSH_INFO onError code:" + code + " message:" + message);
                        queryInfoResult.onError(code, message);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }
                });
                break;
            case 5:
                paramBuilder.setType(QueryParams.QueryType.AD_SOURCE_NAME);
                paramBuilder.setSDKInfoCallback(new IFNQueryInfoCallback<String>() {
                    final QueryInfoResult queryInfoResult = new QueryInfoResult(type);

                    @Override
                    public void onSuccess(String adSourceName) {
                        FNLog.i(TAG, "queryInfo >> AD_SOURCE_NAME onSuccess adSourceName:" + adSourceName);
                        queryInfoResult.onSuccess(adSourceName);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }

                    @Override
                    public void onError(int code, String message) {
                        FNLog.e(TAG, "queryInfo >> AD_SOURCE_NAME onError code:" + code + " message:" + message);
                        queryInfoResult.onError(code, message);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }
                });
                break;
            case 6:
                paramBuilder.setType(QueryParams.QueryType.GET_SHARE_INFO);
                paramBuilder.setSDKInfoCallback(new IFNQueryInfoCallback<String>() {
                    final QueryInfoResult queryInfoResult = new QueryInfoResult(type);

                    @Override
                    public void onSuccess(String shareInfo) {
                        FNLog.i(TAG, "queryInfo >> GET_SHARE_INFO onSuccess shareInfo:" + shareInfo);
                        queryInfoResult.onSuccess(shareInfo);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }

                    @Override
                    public void onError(int code, String message) {
                        FNLog.e(TAG, "queryInfo >> GET_SHARE_INFO onError code:" + code + " message:" + message);
                        queryInfoResult.onError(code, message);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }
                });
                break;
            case 7:
                paramBuilder.setType(QueryParams.QueryType.QUERY_INVITE_INFO);
                paramBuilder.setSDKInfoCallback(new IFNQueryInfoCallback<String>() {
                    final QueryInfoResult queryInfoResult = new QueryInfoResult(type);

                    @Override
                    public void onSuccess(String message) {
                        FNLog.i(TAG, "queryInfo >> QUERY_INVITE_INFO onSuccess message:" + message);
                        queryInfoResult.onSuccess(message);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }

                    @Override
                    public void onError(int code, String message) {
                        FNLog.e(TAG, "queryInfo >> QUERY_INVITE_INFO onError code:" + code + " message:" + message);
                        queryInfoResult.onError(code, message);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }
                });
                break;
            case 8:
                paramBuilder.setType(QueryParams.QueryType.GET_DEEPLINK_QUERY);
                paramBuilder.setSDKInfoCallback(new IFNQueryInfoCallback<String>() {
                    final QueryInfoResult queryInfoResult = new QueryInfoResult(type);

                    @Override
                    public void onSuccess(String deeplinkQuery) {
                        FNLog.i(TAG, "queryInfo >> GET_DEEPLINK_QUERY onSuccess deeplinkQuery:" + deeplinkQuery);
                        queryInfoResult.onSuccess(deeplinkQuery);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }

                    @Override
                    public void onError(int code, String message) {
                        FNLog.e(TAG, "queryInfo >> GET_DEEPLINK_QUERY onError code:" + code + " message:" + message);
                        queryInfoResult.onError(code, message);
                        sendNotifyToJavaScript("queryInfoCallBack", JSON.toJSONString(queryInfoResult));
                    }
                });
                break;
            // An unknown type leaves the builder with no type and no callback, yet the query below
            // is still issued, so no "queryInfoCallBack" comes from this handler for that request.
            default:
                break;
        }
        // Runs for every type, after the extra parameters and any callback have been attached to
        // the builder.
        FNSdk.queryInfo(activity, paramBuilder.build());
        FNLog.d(TAG, "queryInfo >> called");
    }

    /**
     * Starts SDK login and sends every outcome on "loginCallBack". The single LoginResult is
     * created first so appId, read by key through FNUtils.getApplicationMetaData, is present in
     * success, cancel and failure payloads alike.
     */
    protected void login(Activity activity, String jsonStr) {
        FNLog.d(TAG, "login >>");
        LoginResult loginResult = new LoginResult();
        loginResult.appId = FNUtils.getApplicationMetaData("FN_APP_ID");
        FNSdk.Login(new FNLoginNotifier() {

            @Override
            public void onSuccess(FNLoginUserinfo userinfo) {
                // Only the success path sets ret to 0 and the platform string; cancel and failure
                // change nothing but msg.
                loginResult.ret = 0;
                loginResult.msg = "success";
                loginResult.platform = "android";

                //登录成功，返回用户信息
                loginResult.openid = userinfo.Uid;
                // openid and fnUid both take the SDK Uid, so the two fields always match in this
                // payload.
                loginResult.fnUid = userinfo.Uid;
                loginResult.token = userinfo.Token;
                loginResult.nickName = userinfo.Nick;
                loginResult.avatarUrl = userinfo.Avatar;
                loginResult.loginType = userinfo.LoginType;
                loginResult.isBind = userinfo.isBind;
                // unionId and miniOpenid come from the FNUserinfo singleton rather than from the
                // callback argument.
                loginResult.unionId = FNUserinfo.getInstance().UnionId;
                loginResult.miniOpenid = FNUserinfo.getInstance().MiniOpenid;
                //通知H5登录结果
                sendNotifyToJavaScript("loginCallBack", JSON.toJSONString(loginResult));
            }

            @Override
            public void onCancel() {
                //登录取消
                loginResult.msg = "cancel";
                sendNotifyToJavaScript("loginCallBack", JSON.toJSONString(loginResult));
            }

            @Override
            public void onFailed(String channelKey, String iconUrl) {
                //登录失败
                loginResult.msg = "fail";
                sendNotifyToJavaScript("loginCallBack", JSON.toJSONString(loginResult));
            }
        });
        FNLog.d(TAG, "login >> called");
    }

    /**
     * Fire-and-forget: no result is sent from here. Script code learns the logout finished through
     * the callback installed by setLogoutListener.
     */
    protected void logout(Activity activity, String jsonStr) {
        FNLog.d(TAG, "logout >>");
        FNSdk.logout();
        FNLog.d(TAG, "logout >> called");
    }

    protected void setLogoutListener(Activity activity, String jsonStr) {
        FNLog.d(TAG, "setLogoutListener >>");
        // Each firing builds a fresh LoginResult marked successful and sends it on
        // "onLogoutCallBack".
        FNSdk.setLogoutCallback(new IFNLogoutCallback() {
            @Override
            public void onFinish() {
                LoginResult loginResult = new LoginResult();
                loginResult.defaultSuccess();
                sendNotifyToJavaScript("onLogoutCallBack", JSON.toJSONString(loginResult));
            }
        });
        FNLog.d(TAG, "setLogoutListener >> called");
    }

    /**
     * One SwitchAccountResult instance is shared by all three callbacks of this registration; the
     * data string passed to onSuccess is not forwarded.
     */
    protected void setSwitchAccountListener(Activity activity, String jsonStr) {
        FNLog.d(TAG, "setSwitchAccountListener >> jsonStr:" + jsonStr);
        SwitchAccountResult switchAccountResult = new SwitchAccountResult();
        FNSdk.setSwitchAccountCallback(new IFNCallback<String>() {
            @Override
            public void onSuccess(String data) {
                switchAccountResult.defaultSuccess();
                sendNotifyToJavaScript("onSwitchAccountCallBack", JSON.toJSONString(switchAccountResult));
            }

            @Override
            public void onCancel() {
                // Cancel and error send the shared instance without calling defaultSuccess here;
                // error code and message are dropped.
                sendNotifyToJavaScript("onSwitchAccountCallBack", JSON.toJSONString(switchAccountResult));
            }

            @Override
            public void onError(int code, String message) {
                sendNotifyToJavaScript("onSwitchAccountCallBack", JSON.toJSONString(switchAccountResult));
            }
        });
        FNLog.d(TAG, "setSwitchAccountListener >> called");
    }

    /**
     * Synchronous; returns the channel id read by key and the gift code held in the FNUserinfo
     * singleton, always marked successful.
     */
    protected void getUserInfo(Activity activity, String jsonStr) {
        FNLog.d(TAG, "getUserInfo >>");
        UserInfoResult userInfoResult = new UserInfoResult();
        userInfoResult.setChannelId(FNUtils.getApplicationMetaData("FN_CHANNEL_ID"));
        userInfoResult.setTaptapGiftCode(FNUserinfo.getInstance().giftCode);
        userInfoResult.defaultSuccess();
        sendNotifyToJavaScript("getUserInfoCallBack", JSON.toJSONString(userInfoResult));
        FNLog.d(TAG, "getUserInfo >> called");
    }

    /**
     * Drives the platform floating window. With "enable" true the action defaults to WINDOW_PAGE,
     * and the optional "float_state" overrides it: 1 gives SHOW, 0 gives HIDE, and any other
     * number keeps WINDOW_PAGE.
     */
    protected void platformManager(Activity activity, String jsonStr) {
        FNLog.d(TAG, "platformManager >>");
        JSONObject paramJson = JSON.parseObject(jsonStr);
        // "enable" must be present because getBoolean's result is unboxed to boolean.
        boolean enable = paramJson.getBoolean("enable");
        PlatformParams.Builder builder = new PlatformParams.Builder();
        // When enable is false nothing reaches the SDK and no callback is sent to JavaScript.
        if (enable) {
            builder.setActionType(PlatformParams.ActionType.WINDOW_PAGE);
            if (paramJson.containsKey("float_state")) {
                int floatState = paramJson.getInteger("float_state");
                if (floatState == 1) {
                    builder.setActionType(PlatformParams.ActionType.SHOW);
                } else if (floatState == 0) {
                    builder.setActionType(PlatformParams.ActionType.HIDE);
                }
            }
            FNSdk.platformManager(activity, builder.build());
            FNLog.d(TAG, "platformManager >> called");
        }
    }

    /**
     * Builds an FNRoleinfo from the role report and passes it to FNSdk.onLogin; no reply goes to
     * JavaScript.
     */
    protected void reportOpenId(Activity activity, String jsonStr) {
        FNLog.d(TAG, "reportOpenId >>");
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        String uid = jsonObject.getString("user_id");
        String zone_id = jsonObject.getString("zone_id");
        // zone_id is parsed leniently: "12" gives 12, while a missing or non-numeric value leaves
        // 0 because the exception is swallowed.
        int zoneId = 0;
        try {
            zoneId = Integer.parseInt(zone_id);
        } catch (Exception e) {
        }
        String role_id = jsonObject.getString("role_id");
        String role_name = jsonObject.getString("role_name");
        // Same lenient rule for level: "7" gives 7, "abc" gives 0.
        int level = 0;
        try {
            level = Integer.parseInt(jsonObject.getString("level"));
        } catch (Exception e) {
        }
        boolean isGs = false;
        // Only an is_gs value of exactly 1 sets the flag; 0, 2 or an absent key leave it false.
        if (jsonObject.containsKey("is_gs")) {
            int gsId = jsonObject.getInteger("is_gs");
            isGs = gsId == 1;
        }
        int zoneRegion = 0;
        // zoneRegion defaults to 0 when absent and is applied after construction through
        // setZoneRegion, like Level.
        if (jsonObject.containsKey("zoneRegion")) {
            zoneRegion = jsonObject.getInteger("zoneRegion");
        }
        FNRoleinfo roleInfo = new FNRoleinfo(zoneId, role_id, role_name, isGs, uid, "");
        roleInfo.Level = level;
        roleInfo.setZoneRegion(zoneRegion);
        FNSdk.onLogin(roleInfo);
        FNLog.d(TAG, "reportOpenId >> called");
    }

    /**
     * "level" is required as an integer; the value goes to FNSdk.onLevelUp with no reply to
     * JavaScript.
     */
    protected void reportLevelUp(Activity activity, String jsonStr) {
        FNLog.d(TAG, "reportLevelUp >>");
        JSONObject paramJson = JSON.parseObject(jsonStr);
        int level = paramJson.getInteger("level");
        FNSdk.onLevelUp(level);
        FNLog.d(TAG, "reportLevelUp >> called");
    }

    protected void reportAnalytics(Activity activity, String jsonStr) {
        FNLog.d(TAG, "reportAnalytics >>");
        JSONObject paramJson = JSON.parseObject(jsonStr);
        int step = paramJson.getInteger("step");
        // The first argument is fixed at 1 for every report; only "step" comes from the script.
        FNSdk.FunnelReport(1, step);
        FNLog.d(TAG, "reportAnalytics >> called");
    }

    /**
     * Builds FNActInfo from the activity fields and reports it to the SDK; no reply is sent.
     */
    protected void reportActivityBehavior(Activity activity, String jsonStr) {
        FNLog.d(TAG, "reportActivityBehavior >>");
        JSONObject paramJson = JSON.parseObject(jsonStr);
        String scene = paramJson.getString("scene");
        String activityId = paramJson.getString("activity_id");
        String activityAction = paramJson.getString("activity_action");
        String progress = paramJson.getString("progress");
        String activityRank = paramJson.getString("activity_rank");
        // activity_rank must be present: an empty string becomes rank 1, "3" becomes 3, and a
        // non-numeric value makes parseInt throw out of the handler.
        int rank = Integer.parseInt(activityRank.equals("") ? "1" : activityRank);
        FNActInfo actInfo = new FNActInfo(scene, activityId, activityAction, progress);
        actInfo.setActivityRank(rank);
        FNSdk.onActivityProgress(actInfo);
        FNLog.d(TAG, "reportActivityBehavior >> called");
    }

    /**
     * Looks up store prices for the given product ids and answers on "getPriceListCallBack" with
     * one ProductInfo per returned detail.
     */
    protected void getPriceList(Activity activity, String jsonStr) {
        FNLog.d(TAG, "getPriceList >>");
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        // The fastjson array is serialized back to text and re-parsed into a List<String>, so each
        // entry is typed as String before reaching the SDK.
        String itemIdsJson = jsonObject.getJSONArray("itemIds").toString();
        List<String> itemIds = JSONObject.parseArray(itemIdsJson, String.class);
        GetProductsInfoResult result = new GetProductsInfoResult();
        FNSdk.getProductsInfoByPrice(itemIds, new IFNSysCallback<List<FNProductDetails>>() {
            @Override
            public void onSuccess(List<FNProductDetails> fnProductDetails) {
                FNLog.d(TAG, "getPriceList onSuccess ");
                List<ProductInfo> productInfoList = new ArrayList<>();
                // Products are copied in the order the SDK returns them; a price is kept in both
                // its formatted and raw forms with its currency code.
                for (FNProductDetails fnProductDetail : fnProductDetails) {
                    FNLog.d(TAG, "getPriceList details:" + fnProductDetail);
                    String priceCurrencyCode = fnProductDetail.getPriceCurrencyCode();
                    String formattedPrice = fnProductDetail.getFormattedPrice();
                    String priceAmount = fnProductDetail.getPrice();
                    String productId = fnProductDetail.getProductId();
                    ProductInfo productInfo = new ProductInfo(priceCurrencyCode, formattedPrice, priceAmount, productId);
                    productInfoList.add(productInfo);
                }
                result.setProductInfoList(productInfoList);
                result.defaultSuccess();
                sendNotifyToJavaScript("getPriceListCallBack", JSON.toJSONString(result));
            }

            @Override
            public void onError(int code, String msg) {
                FNLog.d(TAG, "getPriceList  onError code:" + code + " msg:" + msg);
                // On error the result is sent with no product list and no success mark; code and
                // message are only logged.
                sendNotifyToJavaScript("getPriceListCallBack", JSON.toJSONString(result));
            }
        });
        FNLog.d(TAG, "getPriceList >> called");
    }

    /**
     * Starts a purchase from the script's order JSON and reports the outcome on "payCallBack". The
     * order string under "params" serves as the SDK order id and is echoed back with pid and
     * price.
     */
    protected void pay(Activity activity, String jsonStr) {
        FNLog.d(TAG, "pay >>");
        PayResult payResult = new PayResult();
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        String productId = jsonObject.getString("pid");
        // "price" is required as an integer; the same value is passed to FNOrderInfo and echoed as
        // payResult.amount.
        int price = jsonObject.getInteger("price");
        String productName = jsonObject.getString("title");
        String productDesc = jsonObject.getString("desc");
        String orderId = jsonObject.getString("params");
        String notifyUrl = jsonObject.getString("notifyUrl");
        payResult.pid = productId;
        payResult.amount = price;
        payResult.params = orderId;
        FNOrderInfo orderInfo = new FNOrderInfo(productId, price, productName, productDesc, orderId);
        orderInfo.setNotifyUrl(notifyUrl);
        // One notifier serves both SDK entry points below, and all its branches reuse the
        // payResult prepared above.
        FnPaymentNotifier notifier = new FnPaymentNotifier() {
            @Override
            public void onSuccess(FNOrderResult fnOrderResult) {
                FNLog.d(TAG, "pay Pay onSuccess >> order:" + fnOrderResult);
                payResult.defaultSuccess();
                sendNotifyToJavaScript("payCallBack", JSON.toJSONString(payResult));
            }

            @Override
            public void onCancel() {
                FNLog.d(TAG, "pay Pay onCancel >>");
                payResult.msg = "cancel";
                sendNotifyToJavaScript("payCallBack", JSON.toJSONString(payResult));
            }

            @Override
            public void onFailed(FNOrderResult fnOrderResult, String message) {
                FNLog.e(TAG, "pay Pay onFailed >> order:" + fnOrderResult + " msg:" + message);
                // Failure sends the echoed order data without a success mark and without the SDK
                // message.
                sendNotifyToJavaScript("payCallBack", JSON.toJSONString(payResult));
            }
        };
        // For this one app id, read by key, the overload taking an extra fixed argument is used
        // instead. The early return skips the final log line.
        if ("FN_app_bbxy".equals(FNUtils.getApplicationMetaData("FN_APP_ID"))) {
            FNSdk.Pay(13, orderInfo, notifier);
            return;
        }
        FNSdk.Pay(orderInfo, notifier);
        FNLog.d(TAG, "pay >> called");
    }

    /**
     * Answers synchronously on "onAdLoaded" with the current readiness. When no ad is ready it
     * also asks the SDK to preload; the ad notifier from init sends its own load events on that
     * same channel.
     */
    protected void queryAdLoadState(Activity activity, String jsonStr) {
        FNLog.d(TAG, "queryAdLoadState >>");
        AdResult result = new AdResult();
        if (FNSdk.isReadyAd()) {
            FNLog.d(TAG, "FnAdNoifier 广告准备完成");
            result.success("AdReady");
        } else {
            FNLog.d(TAG, "FnAdNoifier 广告未准备完成");
            result.msg = "Ad is not Ready";
            FNSdk.onPreLoadRewardVideo();
        }
        sendNotifyToJavaScript("onAdLoaded", JSON.toJSONString(result));
        FNLog.d(TAG, "queryAdLoadState >> called");
    }

    /**
     * Sends nothing back itself: start, end, reward, click, close and failure all reach JavaScript
     * through the ad notifier registered in init.
     */
    protected void showRewardVideo(Activity activity, String jsonStr) {
        FNLog.d(TAG, "showRewardVideo >>");
        FNSdk.showAd();
        FNLog.d(TAG, "showRewardVideo >> called");
    }

    /**
     * Maps the script's push request onto instant, delayed, updated or deleted pushes and always
     * answers on "pushMessageCallBack". The result is marked successful only when the chosen
     * branch actually calls FNPush.
     */
    protected void pushMessage(Activity activity, String jsonStr) {
        FNLog.d(TAG, "pushMessage >>");
        CommonResult result = new CommonResult();
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(jsonStr);
            String templateId = jsonObject.optString("templateId", "");
            JSONArray jsonArray = jsonObject.optJSONArray("params");
            // Only the first element of "params" is used; a missing or empty array gives an empty
            // object.
            org.json.JSONObject params = jsonArray != null && jsonArray.length() > 0 ? jsonArray.getJSONObject(0) : new org.json.JSONObject();
            // The "extra" field, default 1, is what FNPush receives as the repeat argument.
            int isRepeat = jsonObject.optInt("extra", 1);
            String opType = jsonObject.optString("opType", "add");
            int delay = jsonObject.optInt("delay", 0);
            // Non-positive delays are raised to 1: a delay of 0 or -5 becomes 1, while 30 stays
            // 30.
            if (delay <= 0) {
                delay = 1;
            }
            int opCode = -1;
            // opType becomes an operation code: instant 0, update 1, del 2, add 3. An unknown
            // opType keeps -1.
            switch (opType) {
                case "instant":
                    opCode = 0;
                    break;
                case "add":
                    opCode = 3;
                    break;
                case "del":
                    opCode = 2;
                    break;
                case "update":
                    opCode = 1;
                    break;
            }
            // Codes 3 and -1 both land in the default branch below, so an unknown opType schedules
            // a delayed push just like "add".
            switch (opCode) {
                case 0:
                    String title = jsonObject.optString("title");
                    String content = jsonObject.optString("content");
                    // An instant push needs both title and content; otherwise nothing is sent and
                    // the result stays unmarked.
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                        org.json.JSONObject extra = new org.json.JSONObject();

                        try {
                            // The target is always the current user's FnUid from the FNUserinfo
                            // singleton, not a value from the request.
                            extra.put("target_uid", FNUserinfo.getInstance().FnUid);
                            extra.put("title", title);
                            extra.put("content", content);
                            FNPush.InstantPush(extra);
                            result.defaultSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Java matches case labels by value, not position, so this default placed before
                // cases 1 and 2 still catches only codes other than 0, 1 and 2.
                default:
                    if (!TextUtils.isEmpty(templateId)) {
                        FNPush.DelayPush(templateId, params, isRepeat, delay, "", "");
                        result.defaultSuccess();
                    }
                    break;
                case 1:
                    if (!TextUtils.isEmpty(templateId)) {
                        FNPush.UpdateDelayPush(templateId, params, isRepeat, delay, "", "");
                        result.defaultSuccess();
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(templateId)) {
                        // Deletion uses only the template id and repeat value; params and delay
                        // are ignored.
                        FNPush.DelDelayPush(templateId, isRepeat);
                        result.defaultSuccess();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        sendNotifyToJavaScript("pushMessageCallBack", JSON.toJSONString(result));
        FNLog.d(TAG, "pushMessage >> called");
    }


    /**
     * Maps a named strength to a vibration amplitude: light 50, medium 100, heavy 200, and
     * anything else 100. Duration defaults to 15 ms. No reply is sent to JavaScript.
     */
    protected void vibrateShort(Activity activity, String jsonStr) {
        FNLog.d(TAG, "vibrateShort >>");
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(jsonStr);
            String type = jsonObject.optString("type", "medium");
            int amplitude;
            switch (type) {
                case "light":
                    amplitude = 50;
                    break;
                case "medium":
                    amplitude = 100;
                    break;
                case "heavy":
                    amplitude = 200;
                    break;
                default:
                    amplitude = 100;
                    break;
            }
            int millisecond = jsonObject.optInt("millisecond", 15);
            FNSdk.onVibrator(millisecond, amplitude);
            FNLog.d(TAG, "vibrateShort >> milliseconds:" + millisecond + " amplitude:" + amplitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FNLog.d(TAG, "vibrateShort >> called");
    }

    /**
     * Opens customer service with the request JSON passed through. If parsing fails, jsonObject
     * stays null and is still handed to the SDK.
     */
    protected void showCustomerService(Activity activity, String jsonStr) {
        FNLog.d(TAG, "showCustomerService >>");
        org.json.JSONObject jsonObject = null;
        try {
            jsonObject = new org.json.JSONObject(jsonStr);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        FNSdk.ShowCustomerService("", jsonObject);
        // Success is reported right after the SDK call returns, without waiting for any result
        // from the customer-service screen.
        sendNotifyToJavaScript("showCustomerServiceCallBack", JSON.toJSONString(new CommonResult().defaultSuccess()));
        FNLog.d(TAG, "showCustomerService >> called");
    }

    /**
     * Routes a share by the FN_GAME_PLATFORM value read by key; every route answers on
     * "shareCallBack". Platforms without a case, and DouYin requests that are not videos, fall
     * through to a native link share of "url".
     */
    protected void shareAppMessage(Activity activity, String jsonStr) {
        FNLog.d(TAG, "shareAppMessage >>");
        JSONObject paramJson = JSON.parseObject(jsonStr);
        String shareUrl = paramJson.getString("url");
        String scene = paramJson.getString("sceneid");
        String text = paramJson.getString("desc");
        String shareType = paramJson.getString("channel");
        IFNShareCallback shareCallback = new IFNShareCallback() {
            @Override
            public void onSuccess() {
                FNLog.d("shareAppMessage shareLink onSuccess");
                CommonResult commonResult = new CommonResult().defaultSuccess();
                sendNotifyToJavaScript("shareCallBack", JSON.toJSONString(commonResult));
            }

            @Override
            public void onFailed() {
                FNLog.e("shareAppMessage shareLink onFailed");
                CommonResult commonResult = new CommonResult();
                sendNotifyToJavaScript("shareCallBack", JSON.toJSONString(commonResult));
            }
        };
        String fnGamePlatform = FNUtils.getApplicationMetaData("FN_GAME_PLATFORM");
        switch (fnGamePlatform) {
            // On these store platforms only sceneid and desc are used, and url is ignored. A
            // "native" channel selects the native share type and any other channel selects
            // Facebook sharing, so "channel" must be present here.
            case "GP":
            case "OneStore":
            case "Samsung":
                ShareParams.Builder sharebuilder = new ShareParams.Builder()
                        .setSceneId(scene)
                        .setShareText(text)
                        .setShareCallback(shareCallback);
                if (shareType.equals("native")) {
                    sharebuilder.setShareType(ShareParams.ShareType.NATIVE_SHARE);
                } else {
                    sharebuilder.setShareType(ShareParams.ShareType.FACEBOOK_SHARE);
                }
                FNSdk.shareWithPlatform(activity, sharebuilder.build());
                return;
            case "DouYin":
                ShareParams.Builder douyinBuilder = new ShareParams.Builder().setShareCallback(shareCallback);
                String title = paramJson.getString("title");
                // A missing or empty title is replaced by a fixed default before being passed as
                // an extra parameter.
                douyinBuilder.addExtraParam("title", TextUtils.isEmpty(title) ? "分享" : title);
                douyinBuilder.addExtraParam("channel", shareType);
                // Only the video channel is shared through the platform, with "url" as the video
                // path. Other DouYin channels break out of the switch to the native link share.
                if ("video".equals(shareType)) {
                    douyinBuilder.addExtraParam("videoPath", paramJson.getString("url"));
                    FNSdk.shareWithPlatform(activity, douyinBuilder.build());
                    return;
                }
                break;
            case "Goat":
                // This platform receives url, text and channel as plain extra parameters and makes
                // its own routing choice.
                ShareParams.Builder builder = new ShareParams.Builder().setShareCallback(shareCallback);
                builder.addExtraParam("shareUrl", shareUrl);
                builder.addExtraParam("shareText", text);
                builder.addExtraParam("shareType", shareType);
                FNSdk.shareWithPlatform(activity, builder.build());
                return;

        }
        // Fallback path with its own callback pair, which mirrors shareCallback so JavaScript sees
        // the same channel and result shape.
        NativeShareUtil.shareLink(activity, "分享", shareUrl, new NativeShareUtil.Callback<String>() {
            @Override
            public void onSuccess(String msg) {
                FNLog.d("shareAppMessage shareLink onSuccess msg:" + msg);
                CommonResult commonResult = new CommonResult().defaultSuccess();
                sendNotifyToJavaScript("shareCallBack", JSON.toJSONString(commonResult));
            }

            @Override
            public void onFail(int code, String msg) {
                FNLog.e("shareAppMessage shareLink onFail code:" + code + " msg:" + msg);
                CommonResult commonResult = new CommonResult();
                sendNotifyToJavaScript("shareCallBack", JSON.toJSONString(commonResult));
            }
        });
        // Reached only on the fallback path; the platform branches return before it.
        FNLog.d(TAG, "shareAppMessage >> called");
    }

    /**
     * Requests the in-app review flow and answers on "launchReviewCallBack"; only onSuccess marks
     * the result successful.
     */
    protected void launchReview(Activity activity, String jsonStr) {
        FNLog.d(TAG, "launchReview >>");
        CommonResult launchReviewResult = new CommonResult();
        FNSdk.Review(new IFNCallback<Map>() {
            @Override
            public void onSuccess(Map map) {
                launchReviewResult.defaultSuccess();
                sendNotifyToJavaScript("launchReviewCallBack", JSON.toJSONString(launchReviewResult));
            }

            @Override
            public void onCancel() {
                // Cancel is funnelled into onError with code -1, so cancel and error produce the
                // same unmarked reply.
                onError(-1, "fail");
            }

            @Override
            public void onError(int code, String message) {
                sendNotifyToJavaScript("launchReviewCallBack", JSON.toJSONString(launchReviewResult));
            }
        });
        FNLog.d(TAG, "launchReview >> called");
    }

    /**
     * Always targets Google Play; the JSON argument is not read and nothing is reported back.
     */
    protected void launchAppMarket(Activity activity, String jsonStr) {
        FNLog.d(TAG, "launchAppMarket >>");
        MarketParams marketParams = new MarketParams.Builder().setMarketType(MarketParams.MarketType.GOOGLE_PLAY).build();
        FNSdk.launchAppMarket(activity, marketParams);
        FNLog.d(TAG, "launchAppMarket >> called");
    }

    /**
     * Opens the survey with id "sid" and answers on "navigateToSurveyCallBack": true gives
     * success, false gives msg "incomplete", cancel gives "cancel", and error gives "fail".
     */
    protected void navigateToSurvey(Activity activity, String jsonStr) {
        FNLog.d(TAG, "navigateToSurvey >>");
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        String surveyId = jsonObject.getString("sid");
        CommonResult navigateToSurveyResult = new CommonResult();
        FNSdk.navigateToSurvey(surveyId, new IFNCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                FNLog.i(TAG, "navigateToSurvey >> onSuccess isComplete:" + aBoolean);
                if (aBoolean) {
                    navigateToSurveyResult.defaultSuccess();
                } else {
                    navigateToSurveyResult.msg = "incomplete";
                }
                sendNotifyToJavaScript("navigateToSurveyCallBack", JSON.toJSONString(navigateToSurveyResult));
            }

            @Override
            public void onCancel() {
                FNLog.w(TAG, "navigateToSurvey >> onCancel");
                navigateToSurveyResult.msg = "cancel";
                sendNotifyToJavaScript("navigateToSurveyCallBack", JSON.toJSONString(navigateToSurveyResult));
            }

            @Override
            public void onError(int code, String message) {
                FNLog.e(TAG, "navigateToSurvey >> onError code:" + code + " msg:" + message);
                navigateToSurveyResult.msg = "fail";
                sendNotifyToJavaScript("navigateToSurveyCallBack", JSON.toJSONString(navigateToSurveyResult));
            }
        });
        FNLog.d(TAG, "navigateToSurvey >> called");
    }

    /**
     * Synchronous; the SDK's answer is wrapped through success() and sent at once on
     * "checkGoToSiteCallBack".
     */
    protected void checkGoToSite(Activity activity, String jsonStr) {
        FNLog.d(TAG, "checkGoToSite >>");
        CheckGoToSiteResult checkGoToSiteResult = new CheckGoToSiteResult();
        checkGoToSiteResult.success(FNSdk.checkGoToSite());
        sendNotifyToJavaScript("checkGoToSiteCallBack", JSON.toJSONString(checkGoToSiteResult));
        FNLog.d(TAG, "checkGoToSite >> called");
    }

    /**
     * With no usable URL it opens the SDK's default site and reports success. With a URL it opens
     * the link in an external viewer only if BridgeUtils.checkLink accepts it. Every path answers
     * on "goToSiteCallBack".
     */
    protected void goToSite(Activity activity, String jsonStr) {
        FNLog.d(TAG, "goToSite >>");
        String url = "";
        // Input that is not a JSON object leaves url empty. For example, plain text or {"url":""}
        // both take the default-site branch.
        if (BridgeUtils.isValidJsonObject(jsonStr)) {
            FNLog.d(TAG, "goToSite >> jsonStr:" + jsonStr + " jsonStr.len:" + jsonStr.length());
            JSONObject jsonObject = JSON.parseObject(jsonStr);
            url = jsonObject.getString("url");
        }
        CommonResult goToSiteResult = new CommonResult();
        if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(url)) {
            FNSdk.GoToSite();
            goToSiteResult.defaultSuccess();
            sendNotifyToJavaScript("goToSiteCallBack", JSON.toJSONString(goToSiteResult));
            return;
        }
        // A URL rejected by checkLink opens nothing and is reported unmarked.
        if (BridgeUtils.checkLink(url)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                goToSiteResult.defaultSuccess();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        sendNotifyToJavaScript("goToSiteCallBack", JSON.toJSONString(goToSiteResult));
        FNLog.d(TAG, "goToSite >> called");
    }

    /**
     * Opens a link for the given scene through the SDK. "inApp" defaults to true when absent, and
     * every "extra" value is stored as a string.
     */
    protected void openLink(Activity activity, String jsonStr) {
        FNLog.d(TAG, "openLink >>");
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        String scene = jsonObject.getString("scene");
        boolean inApp = true;
        if (jsonObject.containsKey("inApp"))
            inApp = jsonObject.getBoolean("inApp");
        HashMap<String, String> extra = new HashMap<>();
        try {
            JSONObject params = jsonObject.getJSONObject("extra");
            if (params != null) {
                for (String key : params.keySet()) {
                    extra.put(key, params.getString(key));
                }
            }
        } catch (Exception ignored) {
        }
        CommonResult openLinkResult = new CommonResult();
        FNSdk.openLink(scene, inApp, extra, new IFNCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Only a true result marks success; false, cancel and error all send the unmarked
                // result on "openLinkCallBack".
                if (aBoolean) {
                    openLinkResult.defaultSuccess();
                }
                sendNotifyToJavaScript("openLinkCallBack", JSON.toJSONString(openLinkResult));
            }

            @Override
            public void onCancel() {
                sendNotifyToJavaScript("openLinkCallBack", JSON.toJSONString(openLinkResult));
            }

            @Override
            public void onError(int code, String message) {
                sendNotifyToJavaScript("openLinkCallBack", JSON.toJSONString(openLinkResult));
            }
        });
        FNLog.d(TAG, "openLink >> called");
    }

    /**
     * Starts or stops recording on the events "start" and "stop", and ignores other events.
     * Outcomes reach JavaScript through the screen-record notifier installed in init.
     */
    protected void screenRecord(Activity activity, String jsonStr) {
        FNLog.d(TAG, "screenRecord >>");
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        String event = jsonObject.getString("event");
        switch (event) {
            case "start":
                FNSdk.startRecord();
                break;
            case "stop":
                FNSdk.stopRecord();
                break;
        }
        FNLog.d(TAG, "screenRecord >> called");
    }

    /**
     * Links the account through the SDK and answers on "bindAccountCallback". On success the SDK's
     * info string is carried in the result; cancel and error send it unmarked.
     */
    protected void bindAccount(Activity activity, String jsonStr) {
        FNLog.d(TAG, "bindAccount >>");
        BindAccountResult result = new BindAccountResult();
        FNSdk.bindAccount(new IFNCallback<String>() {
            @Override
            public void onSuccess(String outInfo) {
                result.success(outInfo);
                sendNotifyToJavaScript("bindAccountCallback", JSON.toJSONString(result));
            }

            @Override
            public void onCancel() {
                sendNotifyToJavaScript("bindAccountCallback", JSON.toJSONString(result));
            }

            @Override
            public void onError(int code, String message) {
                sendNotifyToJavaScript("bindAccountCallback", JSON.toJSONString(result));
            }
        });
        FNLog.d(TAG, "bindAccount >> called");
    }

    /**
     * Deletes the account through the SDK and answers on "deleteAccountCallback"; only an SDK
     * result of true marks success.
     */
    protected void deleteAccount(Activity activity, String jsonStr) {
        FNLog.d(TAG, "deleteAccount >>");
        CommonResult result = new CommonResult();
        FNSdk.deleteAccount(new IFNCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean outInfo) {
                if (outInfo) {
                    result.defaultSuccess();
                }
                sendNotifyToJavaScript("deleteAccountCallback", JSON.toJSONString(result));
            }

            @Override
            public void onCancel() {
                sendNotifyToJavaScript("deleteAccountCallback", JSON.toJSONString(result));
            }

            @Override
            public void onError(int code, String message) {
                sendNotifyToJavaScript("deleteAccountCallback", JSON.toJSONString(result));
            }
        });
        FNLog.d(TAG, "deleteAccount >> called");
    }

    /**
     * An empty clipboard leaves the result unmarked and without data, so JavaScript sees a failure
     * rather than an empty string.
     */
    protected void getClipBoard(Activity activity, String jsonStr) {
        FNLog.d(TAG, "getClipBoard >>");
        GetClipboardResult result = new GetClipboardResult();
        String clipboardStr = BridgeUtils.getClipboard(activity);
        if (!TextUtils.isEmpty(clipboardStr)) {
            result.defaultSuccess();
            result.data = clipboardStr;
        }
        sendNotifyToJavaScript("getClipboardDataCallBack", JSON.toJSONString(result));
        FNLog.d(TAG, "getClipBoard >> called");
    }

    protected void setClipBoardData(Activity activity, String jsonStr) {
        FNLog.d(TAG, "setClipBoardData >>");
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        String content = jsonObject.getString("data");
        CommonResult result = new CommonResult();
        // Both branches send on the same channel; they differ only in whether defaultSuccess was
        // called before serializing.
        if (BridgeUtils.writeClipboard(activity, null, content)) {
            result.defaultSuccess();
            sendNotifyToJavaScript("setClipboardDataCallBack", JSON.toJSONString(result));
        } else {
            sendNotifyToJavaScript("setClipboardDataCallBack", JSON.toJSONString(result));
        }
        FNLog.d(TAG, "setClipBoardData >> called");
    }

    /**
     * Restarts the app. The "restartShowLogin" preference is stored and the last login type
     * cleared before the process is killed, so the restarted main activity can read them.
     */
    protected void restart(Activity activity, String jsonStr) {
        FNLog.d(TAG, "restart >>");
        SharedPreUtil.putBoolean(activity, "restartShowLogin", true);
        FNUserinfo.delLastLoginType();
        String mainActivityClass = RestartPackage.getMainActivityClass(activity);
        FNLog.i(TAG, "restart >> mainActivityClass:" + mainActivityClass);
        RestartPackage.killProcessRestart(activity, mainActivityClass);
        FNLog.d(TAG, "restart >> called");
    }

    /**
     * Finishes the game activity if there is one, then kills the current process; nothing is
     * reported to JavaScript.
     */
    protected void exitGame(Activity activity, String jsonStr) {
        FNLog.d(TAG, "exitGame >>");
        if (activity != null) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        FNLog.d(TAG, "exitGame >> called");
    }

    /**
     * Delivers a named event and its JSON payload to the script side; every handler and listener
     * above reports through this single method.
     */
    protected abstract void sendNotifyToJavaScript(String notifyType, String message);
}
