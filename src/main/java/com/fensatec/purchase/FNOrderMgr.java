/*
 * Static entry points that record payment progress on the shared FNOrderResult instance and pass
 * it to listeners. Each method sets the status first and then calls the payment listener from
 * FNNotifierMgr if one is registered, so the listener sees the new status. With no listener
 * registered, only the status changes.
 */
package com.fensatec.purchase;

import com.fensatec.lifecycles.FNLifecycleBroadcast;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnPaymentNotifier;

public class FNOrderMgr {


    /**
     * true means the order was placed: the status becomes PAYING and the lifecycle broadcast
     * receives the result. false marks the order failed and reports it with an empty message.
     */
    public static void OrderStatus(boolean status) {
        if (status) {
            FNOrderResult.getInstance().status = PayStatus.PAYING;
            FNLifecycleBroadcast.getInstance().onOrder(FNOrderResult.getInstance());
        } else {
            FNOrderResult.getInstance().status = PayStatus.PAY_FAILED;
            FnPaymentNotifier noti = FNNotifierMgr.getPayNoti();
            if (noti != null) {
                noti.onFailed(FNOrderResult.getInstance(), "");
            }
        }
    }

    public static void PayResult(boolean isSuccess, String msg) {
        FnPaymentNotifier noti = FNNotifierMgr.getPayNoti();
        if (isSuccess) {
            FNOrderResult.getInstance().status = PayStatus.SUCCESS;
            if (noti != null) {
                noti.onSuccess(FNOrderResult.getInstance());
            }
        } else {
            FNOrderResult.getInstance().status = PayStatus.PAY_FAILED;
            if (noti != null) {
                noti.onFailed(FNOrderResult.getInstance(), msg);
            }
        }
    }

    public static void Cancel() {
        FNOrderResult.getInstance().status = PayStatus.CANCELED;
        FnPaymentNotifier noti = FNNotifierMgr.getPayNoti();
        if (noti != null) {
            noti.onCancel();
        }
    }
}
