/*
 * Order states stored in FNOrderResult.status, from the payment screen through paying to success,
 * cancel or failure.
 */
package com.fensatec.purchase;

/**
 * 订单状态（FNOrderResult.status）。
 */
public enum PayStatus {
    /**
     * 已拉起支付，尚未下单
     */
    PAY_INTERFACE,
    /**
     * 已下单，支付中
     */
    PAYING,
    SUCCESS,
    CANCELED,
    PAY_FAILED,
    /**
     * 服务端确认失败
     */
    CONFIRM_FAILED,
}
