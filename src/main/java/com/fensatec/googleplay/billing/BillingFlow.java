package com.fensatec.googleplay.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * 调起GooglePay进行支付的接口，用于支付结果的监听.
 */
public interface BillingFlow extends PurchasesUpdatedListener {
    /**
     * 获取支付商品详情.
     * @return 支付商品详情
     */
    ProductDetails getProductDetails();

    /**
     * 获取支付单号.
     * @return 支付单号
     */
    String getOrderId();
}
