/*
 * Outcome of an item record request: a RecordResult, or an error code with a message.
 */
package com.fensatec.game.record;

/**
 * RecordHelp 结果回调（在发起请求的线程上回调）。
 */
public interface RecordCallback {
    void onSuccess(RecordResult result);

    void onError(int code, String message);
}
