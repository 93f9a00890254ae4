/*
 * Static registry of listener objects for payment, login, login status, ad, binding, sharing, item
 * price, adjust ID and lifecycle switch events. Other code registers a listener through a setter
 * and later fetches it through the matching getter. Every slot starts as null, so callers must
 * check what a getter returns. Each slot holds one listener, and a new setter call replaces the
 * previous one. The deprecated ad slot also replays ad-loaded callbacks that a counter records as
 * waiting for a listener.
 */
package com.fensatec.notifier;

public class FNNotifierMgr {

    private static FnPaymentNotifier payNoti;
    private static FNLoginStatusChangeNotifier statChangeNoti;
    private static FNLoginNotifier loginNoti;
    private static FnAdNoifier adNoti;
    private static FnTopOnNoifier topOnNoti;
    private static FNShareNotifier fnShareNotifier;
    private static FNItemPriceNotifier fnItemPriceNotifier;

    private static FNAdjustIDNotifier adjustIDNotifier;

    private static FNSwitchLifeNotifier switchLifeNotifier;


    /**
     * Count of ad-loaded callbacks waiting for a listener; in this class only setTopOnNoti reads
     * it, lowering it by one on each call.
     */
    public static int holdAdLoadedCb = 0;

    // 支付相关通知
    public static void setPayNoti(FnPaymentNotifier noti) {
        payNoti = noti;
    }

    public static FnPaymentNotifier getPayNoti() {
        return payNoti;
    }

    // 登录状态变更通知
    public static void setStatusChangeNotifier(FNLoginStatusChangeNotifier notifier) {
        // Writes the same field as setStatChangeNoti, so both setters replace one shared listener.
        setStatChangeNoti(notifier);
    }

    public static void setStatChangeNoti(FNLoginStatusChangeNotifier noti) {
        statChangeNoti = noti;
    }

    public static FNLoginStatusChangeNotifier getStatChangeNoti() {
        return statChangeNoti;
    }

    // 登录相关
    public static void setLoginNoti(FNLoginNotifier notifier) {
        loginNoti = notifier;
    }

    public static FNLoginNotifier getLoginNoti() {
        return loginNoti;
    }

    // 广告相关
    public static FnAdNoifier getAdNoti() {
        return adNoti;
    }

    /**
     * @deprecated 用户使用 setAdNoti
     */
    @Deprecated
    public static FnTopOnNoifier getTopOnNoti() {
        return topOnNoti;
    }

    /**
     * @deprecated 用户使用 setAdNoti
     */
    @Deprecated
    public static void setTopOnNoti(FnTopOnNoifier noti) {
        topOnNoti = noti;
        // 补发注册前挂起的广告加载回调
        if(holdAdLoadedCb > 0) {
            noti.onLoaded();
            --holdAdLoadedCb;
        }
    }

    /**
     * Kept apart from the deprecated slot; setting it replays none of the waiting ad-loaded
     * callbacks.
     */
    public static void setAdNoti(FnAdNoifier noti) {
        adNoti = noti;
    }

    private static FNBindNotifier bindNoti;

    public static void setBindNoti(FNBindNotifier noti) {
        bindNoti = noti;
    }

    public static FNBindNotifier getBindNoti() {
        return bindNoti;
    }

    // 分享状态通知
    public static void setShareNotifier(FNShareNotifier notifier){
        fnShareNotifier = notifier;
    }

    public static FNShareNotifier getShareNotifier() {
        return fnShareNotifier;
    }

    // 获取验价信息cb
    public static FNItemPriceNotifier getItemPriceNotifier() {
        return fnItemPriceNotifier;
    }

    public static void setItemPriceNotifier(FNItemPriceNotifier itemPriceNotifier) {
        FNNotifierMgr.fnItemPriceNotifier = itemPriceNotifier;
    }

    // 在adjust获取数据后
    public static FNAdjustIDNotifier getAdjustIDNotifier() {
        return adjustIDNotifier;
    }

    public static void setAdjustIDNotifier(FNAdjustIDNotifier adjustIDNotifier) {
        FNNotifierMgr.adjustIDNotifier = adjustIDNotifier;
    }

    //变更生命周期
    public static void setSwitchLifeNotifier(
            FNSwitchLifeNotifier switchLifeNotifier) {
        FNNotifierMgr.switchLifeNotifier = switchLifeNotifier;
    }

    public static FNSwitchLifeNotifier getSwitchLifeNotifier(){
        return switchLifeNotifier;
    }
}
