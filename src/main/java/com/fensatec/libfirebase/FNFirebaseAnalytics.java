/*
 * Sends SDK game and payment events to Firebase Analytics through one lazily created
 * FirebaseAnalytics instance. init must run before any logging method, since each one dereferences
 * that instance; init also registers this object with FNSdk as the handler for generic events.
 * Level-up and cumulative-pay events are driven by configuration from EventHelp, while login,
 * tutorial, registration and purchase events use fixed names. Payment amounts are handled in cents
 * and converted to whole units by dividing by 100.
 */
package com.fensatec.libfirebase;

import android.content.Context;
import android.os.Bundle;

import com.fensatec.FNSdk;
import com.fensatec.bean.FirebaseEventBean;
import com.fensatec.common.log.FNLog;
import com.fensatec.help.EventHelp;
import com.fensatec.protocol.IFNFirebase;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.user.FNUserinfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class FNFirebaseAnalytics implements IFNFirebase {
    final private static String TAG = FNFirebaseAnalytics.class.getSimpleName();

    private FirebaseAnalytics firebaseAnalytics;

    private static class Inner {
        private static final FNFirebaseAnalytics instance = new FNFirebaseAnalytics();
    }

    private FNFirebaseAnalytics() {

    }

    public static FNFirebaseAnalytics getSingleton() {
        return Inner.instance;
    }

    public void init(Context ctx) {
        // Repeat calls return here, so the handler is registered with FNSdk only once.
        if (firebaseAnalytics != null) return;

        firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        FNSdk.setFirebaseHandler(this);
    }

    public void onLevelUp(int level) {
        FNLog.i(TAG, "onLevelUp: " + level);
        // Level-up reporting is switched on or off by EventHelp configuration, and the event name
        // is built from the level, so each level can become its own event.
        if (!EventHelp.isReportFirebase("LevelUp")) return;
        String eventName = EventHelp.getEventName("LevelUp", "" + level, "1", null);
        FNLog.i(TAG, "onLevelUp: " + "开始上报 " + eventName);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    public void onGuideFinish() {
        FNLog.d(TAG, "onGuideFinish");
        Bundle bundle = new Bundle();
        bundle.putString("zoneid", FNUserinfo.getRoleinfo().ZoneId);
        firebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    public void onPurchase(FNOrderResult orderResult) {
        FNLog.d(TAG, "onPurchase:" + orderResult.orderid);

        FNOrderInfo orderInfo = orderResult.info;
        int amount = orderInfo.AmountUsd;
        // A zero AmountUsd falls back to Amount. For example, AmountUsd 0 and Amount 499 gives
        // 4.99 as the reported value.
        if (amount == 0) {
            amount = orderInfo.Amount;
        }
        float amountUsd = amount / 100f;

        Bundle bundle = new Bundle();
        bundle.putString("currency", "USD");
        bundle.putString("transaction_id", orderResult.orderid);
        bundle.putFloat("value", amountUsd);
        FNLog.d(TAG, "onPurchase >> " + bundle + " amount:" + amount + " amountUsd:" + amountUsd);
        firebaseAnalytics.logEvent("purchase", bundle);
    }

    public void onPurchaseSev(FNOrderResult orderResult) {
        FNLog.d(TAG, "onPurchaseSev >> orderid:" + orderResult.orderid);
        List<FirebaseEventBean> eventList = EventHelp.getFirebaseEventList();
        if (eventList.isEmpty()) return;

        FNOrderInfo orderInfo = orderResult.info;
        FNLog.d(TAG, "onPurchaseSev >> FNOrderInfo AmountUsd:" + orderInfo.AmountUsd  + " Amount:" + orderInfo.Amount);
        int amount = orderInfo.AmountUsd;
        if (amount == 0) {
            amount = orderInfo.Amount;
        }
        // pAmt already includes this payment, so subtracting amount gives the total before it. For
        // example, pAmt 1200 and amount 500 give 700.
        int lastAllAmountCent = FNUserinfo.getInstance().pAmt;
        int historyAllAmountCent = lastAllAmountCent - amount;     // 扣除本次支付金额，得到历史累计充值金额

        FNLog.i(TAG, "reportFirebaseCumulativePayEvent >> historyAllAmountCent:" + historyAllAmountCent);

        for (FirebaseEventBean bean : eventList) {
            // Only entries keyed FirebaseCumulativePay are handled here; their value is a
            // cumulative threshold in cents.
            if (!bean.getKey().equals("FirebaseCumulativePay")) {
                continue;
            }
            String eventName = bean.getEventName();
            int value = bean.getValue();
            float currentPayQuantity = amount / 100f;
            // There are three cases against a threshold of 1000. With 700 before and 1200 after,
            // the payment crosses the threshold, so the whole total 12.00 is sent. If the total
            // after is below 1000, the event is skipped. If the total before was already 1000 or
            // more, only this payment is sent, such as 5.00.
            if (historyAllAmountCent < value) {
                if (lastAllAmountCent < value) {
                    FNLog.w(TAG, "reportFirebaseCumulativePayEvent >> eventName:" + eventName + " 不符合上报条件 lastAllAmountCent:" + lastAllAmountCent + " 小于 value:" + value);
                    continue;
                }
                currentPayQuantity = lastAllAmountCent / 100f;
            }
            Bundle bundle = new Bundle();
            bundle.putString("currency", "USD");
            bundle.putFloat("value", currentPayQuantity);
            firebaseAnalytics.logEvent(eventName, bundle);
            FNLog.i(TAG, "onPurchaseSev reportFirebaseCumulativePayEvent >> eventName:" + eventName + " bundle:" + bundle);
        }
    }

    public void onLogin(String loginMethod) {
        FNLog.d(TAG, "onLogin");
        Bundle bundle = new Bundle();
        bundle.putString("method", loginMethod);
        firebaseAnalytics.logEvent("login", bundle);
    }

    @Override
    public void onEvent(String eventName) {
        FNLog.d(TAG, "onEvent:" + eventName);

        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    // 注册事件
    public void onRegistration() {
        Bundle bundle = new Bundle();
        // LoginType is converted by string concatenation, so the method parameter carries its text
        // form.
        bundle.putString("method", ""+FNUserinfo.getInstance().LoginType);
        firebaseAnalytics.logEvent("Registration", bundle);
    }
}
