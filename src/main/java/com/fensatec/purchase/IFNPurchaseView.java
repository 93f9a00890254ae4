/*
 * Contract for a purchase view: show payment for an order, report status, refresh data.
 */
package com.fensatec.purchase;

import com.fensatec.callback.IFNCallback;

/**
 * 支付弹窗管理接口
 */
public interface IFNPurchaseView {

    void PayView(FNOrderInfo orderInfo, IFNCallback<FNOrderResult> payCallback);

    void fetchStatus();

    void refreshData();
}
