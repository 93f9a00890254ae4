/*
 * Single-method notice that logout has finished, carrying no result and no error.
 */
package com.fensatec.callback;

/**
 * 登出完成通知。
 */
public interface IFNLogoutCallback {
    void onFinish();
}
