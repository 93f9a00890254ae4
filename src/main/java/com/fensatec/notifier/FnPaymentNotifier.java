/*
 * Payment outcome callbacks; success and failure both receive the FNOrderResult, and failure also
 * gets a message.
 */
package com.fensatec.notifier;

import com.fensatec.purchase.FNOrderResult;

/**
 * 支付结果通知。
 */
public interface FnPaymentNotifier {
    void onSuccess(FNOrderResult orderResult);

    void onCancel();

    void onFailed(FNOrderResult orderResult, String message);
}
