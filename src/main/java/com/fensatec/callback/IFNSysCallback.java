/*
 * Two-outcome typed callback: a payload on success, or an int code and a message on error.
 */
package com.fensatec.callback;

/**
 * SDK 内部请求回调：成功带数据，失败带错误码与信息。
 */
public interface IFNSysCallback<T> {
    void onSuccess(T data);

    void onError(int code, String message);
}
