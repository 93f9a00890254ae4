package com.fensatec.googleplay.billing;

/**
 * BillingClient 的初始化结果监听接口.
 */
public interface BillingStateObserver {
    /**
     * 初始化 BillingClient 成功时调用.
     */
    void onBillingSetupFinished();
}
