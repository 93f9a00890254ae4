/*
 * Listener with two text-carrying methods, one for success and one for failure.
 */
package com.fensatec.common.net.okhttp;

/**
 * OkHttpUtil 请求回调：成功带响应文本，失败带错误信息。
 */
public interface Callback {
    void onSuccess(String response);

    void onFailed(String errorMsg);
}
