/*
 * Defines a base class for SDK plugins whose hooks all do nothing by default, so a subclass
 * overrides only the events it needs. isReadyAd is the one hook that returns a value, and it
 * answers false. Each instance keeps the FNContext it was built with, for subclasses to use from
 * any hook.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fensatec.purchase.FNOrderResult;

/**
 * SDK 插件（统计、广告、悬浮窗等）的基类。应用启动时由 FNLifecycleBroadcast 以 FNContext 构造一次，
 * 之后收到每个生命周期与业务钩子；子类只覆盖需要的钩子，其余为空实现。
 */
public abstract class BaseAnalysisProvider {
    /**
     * Set once by the constructor and never reassigned, so every hook of a subclass reads the same
     * context.
     */
    protected final FNContext context;

    public BaseAnalysisProvider(FNContext context) {
        this.context = context;
    }

    public void onLifecycleApplicationCreate() {
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState, boolean isMain) {
    }

    public void onActivityResume(Activity activity, boolean isMain) {
    }

    public void onActivityPause(Activity activity, boolean isMain) {
    }

    public void onActivityNewIntent(Activity activity, Intent intent, boolean isMain) {
    }

    public void onDeviceActive() {
    }

    public void onRegistration() {
    }

    public void onPlayerLogin() {
    }

    public void onCreateRole() {
    }

    public void onPlayerLevelUp() {
    }

    public void onGuideFinish() {
    }

    public void onReportOnlineTime(int seconds) {
    }

    public void onOrder(FNOrderResult orderResult) {
    }

    public void onSettle(FNOrderResult orderResult) {
    }

    public void onPayFail(FNOrderResult orderResult) {
    }

    public void onPayCanceled(FNOrderResult orderResult) {
    }

    public void onADRevenue(String currency, double revenue, String source, String network, String adUnitId) {
    }

    /**
     * Answers false unless a subclass overrides it, so a provider without ads never reports an ad
     * as ready.
     */
    public boolean isReadyAd() {
        return false;
    }

    public void onLoadAd() {
    }

    public void onPreLoadRewardVideo() {
    }

    public void onShowAd() {
    }

    /**
     * A separate overload that carries the ad type and scene. Overriding only the no-argument
     * onShowAd does not catch calls to this one, and the reverse also holds.
     */
    public void onShowAd(FNAdStatus adStatus, String sceneId) {
    }
}
