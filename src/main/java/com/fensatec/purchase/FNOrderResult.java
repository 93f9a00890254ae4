/*
 * Keeps the state of the current order in one shared instance: the order info, its status, ids,
 * payment method and start time. onOrderStart resets it for a new order, the other on* methods
 * move the status forward, and isFinished and isSuccess read it.
 */
package com.fensatec.purchase;

import android.util.Log;

public class FNOrderResult {
    private static final String TAG = "FNContext";

    public FNOrderInfo info;
    public PayStatus status;
    public String orderid;
    public String payId;
    public String payMethod;
    private long startTime;

    /**
     * Starts with an empty order info, so info is not null before the first order.
     */
    private FNOrderResult() {
        info = new FNOrderInfo();
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialization ensures that happens once.
     */
    private static final class InstanceHolder {
        static final FNOrderResult instance = new FNOrderResult();
    }

    public static FNOrderResult getInstance() {
        return FNOrderResult.InstanceHolder.instance;
    }

    /**
     * Clears ids left from the previous order; payMethod is stored as text, so 3 becomes "3".
     */
    public void onOrderStart(FNOrderInfo orderInfo, int payMethod) {
        this.info = orderInfo;
        this.status = PayStatus.PAY_INTERFACE;
        this.payMethod = String.valueOf(payMethod);
        orderid = "";
        payId = "";
        startTime = System.currentTimeMillis();
    }

    public void onOrderCreated(String orderid) {
        this.status = PayStatus.PAYING;
        this.orderid = orderid;
    }

    public void onOrderSuccess() {
        this.status = PayStatus.SUCCESS;
    }

    public void onOrderFailed() {
        this.status = PayStatus.PAY_FAILED;
    }

    public void onOrderCanceled() {
        this.status = PayStatus.CANCELED;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    /**
     * Statuses not listed here, such as PAY_INTERFACE or PAYING, reach the final return false.
     */
    public boolean isFinished() {
        // 未设置状态时视为已结束
        if (this.status == null) {
            Log.d(TAG, "isFinished null");
            return true;
        } else switch (this.status) {
            case SUCCESS:
            case CANCELED:
            case PAY_FAILED:
            case CONFIRM_FAILED:
                return true;

        }

        return false;
    }

    public boolean isSuccess() {
        return this.status == PayStatus.SUCCESS;
    }

    @Override
    public String toString() {
        return "info:" + (info != null ? info.toString() : "") + ", status:" + status +", payMethod:" + payMethod+ ", orderid:" + orderid + ", payId:" + payId + ", startTime:"+startTime;
    }

}
