/*
 * Typed result callback that reports cancellation separately from errors and without a code.
 */
package com.fensatec.callback;

/**
 * 通用结果回调：成功、取消、出错三选一。
 */
public interface IFNCallback<T> {
    void onSuccess(T data);

    void onCancel();

    void onError(int code, String message);
}
