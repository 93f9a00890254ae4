/*
 * Payment channel plugin contract: make a fresh instance per order, then start payment and report
 * through the callback.
 */
package com.fensatec.purchase;

import com.fensatec.callback.IFNCallback;

/**
 * 渠道支付插件，按支付类型注册到 FNPurchaseManager（例如 GooglePay 为 11）。
 */
public interface IFNChannelPurchase {
    /**
     * 每笔订单使用新的实例
     */
    IFNChannelPurchase getNewInstance();

    void Pay(int payType, FNOrderInfo orderInfo, IFNCallback<FNOrderResult> callback);
}
