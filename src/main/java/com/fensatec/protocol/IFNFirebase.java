package com.fensatec.protocol;

/**
 * Firebase 事件上报代理（FNFirebaseAnalytics 通过 FNSdk.setFirebaseHandler 注册）。
 */
public interface IFNFirebase {
    /**
     * @param eventName Firebase 事件名
     */
    void onEvent(String eventName);
}
