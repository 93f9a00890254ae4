/*
 * Connects FN lifecycle, account, and payment callbacks to the FNAdjust singleton. Adjust is
 * initialised at application creation only on the main thread. Activity creation and new intents
 * pass the intent data to Adjust, while resume and pause are forwarded directly. Account events,
 * settled payments, and online time become Adjust events, and ad revenue is sent as an Adjust
 * ad-revenue record.
 */
package com.fensatec.libadjust;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.util.FNUtils;

public class FNAdjustProvider extends BaseAnalysisProvider {
    static final String TAG = "FNAdjustProvider";

    public FNAdjustProvider(FNContext context) {
        super(context);
    }

    /**
     * 只有 FNUtils.isMainThread() 为 true 时才初始化 Adjust。
     */
    @Override
    public void onLifecycleApplicationCreate() {
        // Both branches log the same message, but only the main-thread branch initialises Adjust.
        if (!FNUtils.isMainThread()) {
            Log.d(TAG, "onLifecycleApplicationCreate");
            return ;
        }

        Log.d(TAG, "onLifecycleApplicationCreate");
        FNAdjust.getInstance().init();
    }

    @Override
    public void onActivityCreate(Activity act, Bundle savedInstanceState, boolean isMain) {
        if (act == null) return;

        // Passes the launching intent so that its data Uri reaches Adjust. A null activity is
        // skipped.
        FNAdjust.getInstance().appWillOpenUrl(act.getIntent());
    }

    @Override
    public void onActivityResume(Activity act, boolean isMain) {
        // Forwarded whatever the value of isMain.
        Adjust.onResume();
    }

    @Override
    public void onActivityPause(Activity act, boolean isMain) {
        Adjust.onPause();
    }

    @Override
    public void onActivityNewIntent(Activity activity, Intent intent, boolean isMain) {
        // Intents delivered to a running activity are passed to Adjust as well.
        FNAdjust.getInstance().appWillOpenUrl(intent);
    }

    @Override
    public void onDeviceActive() {
        FNAdjust.getInstance().reportActive();
    }

    @Override
    public void onRegistration() {
        Log.d(TAG, "onRegistration >>");
        FNAdjust.getInstance().reportRegister();
    }

    @Override
    public void onPlayerLogin() {
        Log.d(TAG, "onPlayerLogin >>");
        FNAdjust.getInstance().reportLogin();
    }

    @Override
    public void onCreateRole() {
        Log.d(TAG, "onCreateRole >>");
        FNAdjust.getInstance().reportCreateRole();
    }

    @Override
    public void onReportOnlineTime(int seconds) {
        FNAdjust.getInstance().reportGameTime(seconds);
    }

    @Override
    public void onOrder(FNOrderResult orderResult) {
        // Orders, failures, and cancellations are only logged. Only onSettle reports revenue.
        Log.d(TAG, "onOrder:" + orderResult.toString());
    }

    @Override
    public void onSettle(FNOrderResult orderResult) {
        Log.d(TAG, "onSettle:" + orderResult.toString());
        // info.Amount is passed unchanged, and reportPay divides it by 100 before sending it as
        // USD revenue.
        FNAdjust.getInstance().reportPay(orderResult.orderid, orderResult.info.Amount);
    }

    @Override
    public void onPayFail(FNOrderResult orderResult) {
        Log.d(TAG, "onPayFail:" + orderResult.toString());
    }

    @Override
    public void onPayCanceled(FNOrderResult orderResult) {
        Log.d(TAG, "onPayCanceled:" + orderResult.toString());
    }

    @Override
    public void onADRevenue(String currency, double revenue, String source, String network, String adUnitId) {
        super.onADRevenue(currency, revenue, source, network, adUnitId);

        // The source string is fixed. The callback's source goes to the unit field and adUnitId
        // goes to the placement field.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setRevenue(revenue, currency);
        adRevenue.setAdRevenueNetwork(network);
        adRevenue.setAdRevenueUnit(source);
        adRevenue.setAdRevenuePlacement(adUnitId);
        Adjust.trackAdRevenue(adRevenue);
    }
}
