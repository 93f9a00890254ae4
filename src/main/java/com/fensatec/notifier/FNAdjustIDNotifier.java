package com.fensatec.notifier;

/**
 * Adjust id 获取结果通知。
 */
public interface FNAdjustIDNotifier {
    void onResult(String adjustId);
}
