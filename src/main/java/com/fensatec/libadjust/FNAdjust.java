/*
 * Wraps the Adjust SDK as a process-wide singleton. init builds the config from application
 * meta-data, registers attribution and session callbacks, and starts Adjust. It then starts
 * polling for the Adjust id and registers itself with FNSdk as the IFNAdjust handler. The report
 * methods each build an event from a token held in FNAdjustInfo and attach common callback
 * parameters in buildAdjustEvent. Each one skips the event when its token is empty. init must run
 * before any report call, because the events are sent through Adjust.trackEvent.
 */
package com.fensatec.libadjust;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;
import com.fensatec.FNSdk;
import com.fensatec.common.log.FNLog;
import com.fensatec.protocol.IFNAdjust;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ToastUtil;

import java.text.DecimalFormat;

/**
 * Also serves generic events through IFNAdjust.onEvent once init has registered it with FNSdk.
 */
public class FNAdjust implements IFNAdjust {
    private static final String TAG = "FNAdjust";

    /**
     * Holder idiom: the instance is created lazily on the first call, and JVM class initialisation
     * makes that creation thread-safe.
     */
    public static FNAdjust getInstance() {
        return InstanceHolder.instance;
    }

    public void init() {
        FNLog.d(TAG, "init >>");
        Context context = FNContext.getInstance().getApplicationContext();

        String adjustToken = FNUtils.getApplicationMetaData("FN_ADJUST_TOKEN");
        String adjustSecret = FNUtils.getApplicationMetaData("FN_ADJUST_SECRET");
        String environment;
        // Only the exact string "true" selects the sandbox and shows a toast. Any other value,
        // including null, uses production.
        if ("true".equals(FNUtils.getApplicationMetaData("FN_DEBUG"))) {
            ToastUtil.toast("Adjust sandbox mode");
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        } else {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        FNLog.d(TAG, "init >> adjustToken:" + adjustToken + " environment:" + environment);
        AdjustConfig config = new AdjustConfig(context, adjustToken, environment);
        if (!TextUtils.isEmpty(adjustSecret)) {
            // The secret must be five dash-separated longs. For example, "1-2-3-4-5" gives
            // setAppSecret(1, 2, 3, 4, 5). A four-part value throws IllegalArgumentException, and
            // a non-numeric part throws NumberFormatException. Either one escapes init before
            // Adjust is started.
            String[] ids = adjustSecret.split("-");
            if (ids.length == 5)
                config.setAppSecret(Long.parseLong(ids[0]), Long.parseLong(ids[1]), Long.parseLong(ids[2]), Long.parseLong(ids[3]), Long.parseLong(ids[4]));
            else
                throw new IllegalArgumentException("FN_ADJUST_SECRET NULL OR ERROR : " + ids.length);
        }

        config.setLogLevel(LogLevel.VERBOSE); //For release version, set to LogLevel.SUPPRESS.

        String adjustLink = FNUtils.getApplicationMetaData("FN_ADJUST_LINK");
        // The default tracker is set only when FN_ADJUST_LINK is non-empty.
        if (!TextUtils.isEmpty(adjustLink)) {
            config.setDefaultTracker(adjustLink);
        }

        config.setNeedsCost(true);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                FNLog.d(TAG, "onAttributionChanged >> attribution:" + attribution);

                // Writes the same shared field that FNAdjustIdTimer.fetchAdjustId sets, so
                // whichever runs last wins.
                FNAdjustInfo.adjustId = attribution.adid;
            }
        });

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                FNLog.d(TAG, "onFinishedSessionTrackingSucceeded >> sessionSuccessResponseData:" + sessionSuccessResponseData);
            }
        });

        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                FNLog.d(TAG, "onFinishedSessionTrackingFailed >> sessionFailureResponseData:" + sessionFailureResponseData);
            }
        });

        // ATTENTION: This must be only called once per app run from the Application subclass.
        Adjust.onCreate(config);

        // Fetch the adjust id, retrying until it is available
        FNAdjustIdTimer.fetchAdjustId();

        // Set new FNAdjust common instance
        FNSdk.setAdjustHandler(this);

        // Logs after the Adjust id polling has started and the handler has been registered.
        FNLog.d(TAG, "init >> adjust Enabled:" + Adjust.isEnabled());
    }

    public void reportActive() {
        FNLog.d(TAG, "reportActive >>");
        // TextUtils.isEmpty treats null as empty, so an unset token silently drops the event. The
        // same guard applies to the other report methods except reportEvent.
        if (TextUtils.isEmpty(FNAdjustInfo.activeToken)) return;
        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.activeToken);
        Adjust.trackEvent(event);
        FNLog.i(TAG, "reportActive >> evt:" + eventToString(event));
    }

    public void reportLogin() {
        FNLog.d(TAG, "reportLogin >>");
        if (TextUtils.isEmpty(FNAdjustInfo.loginToken)) return;
        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.loginToken);
        Adjust.trackEvent(event);
        FNLog.i(TAG, "reportLogin >> evt:" + eventToString(event));
    }

    public void reportRegister() {
        FNLog.d(TAG, "reportRegister >>");
        if (TextUtils.isEmpty(FNAdjustInfo.registerToken)) return;
        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.registerToken);
        Adjust.trackEvent(event);
        FNLog.i(TAG, "reportRegister >> evt:" + eventToString(event));
    }

    public void reportCreateRole() {
        FNLog.d(TAG, "reportCreateRole >>");
        if (TextUtils.isEmpty(FNAdjustInfo.createRoleToken)) return;
        String zoneId = FNUserinfo.getRoleinfo().ZoneId;
        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.createRoleToken);
        // buildAdjustEvent has already added a zoneId parameter from the same role info, and this
        // adds it again under the same key.
        event.addCallbackParameter("zoneId", zoneId);
        Adjust.trackEvent(event);
        FNLog.i(TAG, "reportCreateRole >> zoneId:" + zoneId + " evt:" + eventToString(event));
    }

    public void reportGameTime(int onlineSeconds) {
        FNLog.d(TAG, "reportGameTime >> duration:" + onlineSeconds);
        if (TextUtils.isEmpty(FNAdjustInfo.gameTimeToken)) return;
        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.gameTimeToken);
        // Duration is sent as a decimal string of seconds, for example 3600 becomes "3600".
        event.addCallbackParameter("duration", Integer.toString(onlineSeconds));
        Adjust.trackEvent(event);
        FNLog.i(TAG, "reportGameTime >> duration:" + onlineSeconds + " evt:" + eventToString(event));
    }

    public void reportPay(String orderId, int amount) {
        FNLog.d(TAG, "reportPay >> orderId:" + orderId + " amount:" + amount);
        if (TextUtils.isEmpty(FNAdjustInfo.payToken)) return;

        DecimalFormat df = new DecimalFormat("0.00");
        // Amount is taken as hundredths. For example, 199 becomes 1.99 and is formatted as "1.99",
        // and 5 becomes 0.05, formatted "0.05". Revenue is always tagged USD.
        double revenue = amount / (double) 100;

        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.payToken);
        event.setRevenue(revenue, "USD");
        // The order id goes out both as the event's order id and as the order_id callback
        // parameter.
        event.setOrderId(orderId);
        event.addCallbackParameter("order_id", orderId);
        event.addCallbackParameter("revenue", df.format(revenue));
        Adjust.trackEvent(event);
        FNLog.i(TAG, "reportPay >> orderId:" + orderId + " amount:" + amount + " evt:" + eventToString(event));
    }

    /**
     * Adds the parameters every event carries: FN uid, app id, platform, role zone, and eventTime
     * in whole epoch seconds (milliseconds divided by 1000, truncated).
     */
    private AdjustEvent buildAdjustEvent(String token) {
        AdjustEvent event = new AdjustEvent(token);
        event.addCallbackParameter("uid", FNUserinfo.getInstance().FnUid); //string	fn user id
        event.addCallbackParameter("appid", FNUtils.getApplicationMetaData("FN_APP_ID")); //通过FN导入到adjust，value为FN给的appid
        event.addCallbackParameter("eventTime", Long.toString(System.currentTimeMillis() / 1000)); //事件发生的时间戳
        event.addCallbackParameter("zoneId", FNUserinfo.getRoleinfo().ZoneId); //string	游戏区ID
        event.addCallbackParameter("gamePlatform", FNUtils.getApplicationMetaData("FN_GAME_PLATFORM")); //游戏平台,和上报给GA的gamePlatform/GamePlatform保持一致
        return event;
    }

    /**
     * 用于事件上报
     *
     * @param event
     */
    public void reportEvent(String event) {
        FNLog.d(TAG, "reportEvent >> event:" + event);
        // Unlike the report methods, there is no empty-token check, so the caller's string is used
        // as the event token as is.
        AdjustEvent evt = buildAdjustEvent(event);
        Adjust.trackEvent(evt);
        FNLog.i(TAG, "reportEvent >> event:" + event + " evt:" + eventToString(evt));
    }

    /**
     * Entry point through IFNAdjust for callers that reach this handler via FNSdk.
     */
    @Override
    public void onEvent(String evtId) {
        FNLog.d(TAG, "onEvent >> eventToken:" + evtId);
        reportEvent(evtId);
    }

    public void appWillOpenUrl(Intent intent) {
        FNLog.d(TAG, "appWillOpenUrl >>");
        Context context = FNContext.getInstance().getApplicationContext();
        // Returns early without touching Adjust when there is no context or intent. A null intent
        // data Uri is still passed through.
        if (context == null) return;
        if (intent == null) return;
        Uri uri = intent.getData();
        Adjust.appWillOpenUrl(uri, context);
        FNLog.i(TAG, "appWillOpenUrl >> called");
    }

    /**
     * Used only for logging. Revenue, currency, and purchase fields are shown only when an order
     * id is set, which among these methods happens only in reportPay.
     */
    private String eventToString(AdjustEvent adjustEvent) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (adjustEvent != null) {
            sb.append(" EventToken:").append(adjustEvent.getEventToken())
                    .append(" PartnerParameters:").append(adjustEvent.getPartnerParameters())
                    .append(" CallbackId:").append(adjustEvent.getCallbackId())
                    .append(" CallbackParameters:").append(adjustEvent.getCallbackParameters());
            String orderId = adjustEvent.getOrderId();
            if (!TextUtils.isEmpty(orderId)) {
                sb.append(" OrderId:").append(orderId)
                        .append(" Currency:").append(adjustEvent.getCurrency())
                        .append(" ProductId:").append(adjustEvent.getProductId())
                        .append(" PurchaseToken:").append(adjustEvent.getPurchaseToken())
                        .append(" Revenue:").append(adjustEvent.getRevenue());
            }
        }
        sb.append("}");
        return sb.toString();
    }

    private static final class InstanceHolder {
        static final FNAdjust instance = new FNAdjust();
    }
}
