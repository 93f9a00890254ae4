/*
 * Two outcomes only; a cancelled share is reported as onFailed.
 */
package com.fensatec.share;

/**
 * 分享结果回调。
 */
public interface IFNShareCallback {
    void onSuccess();

    void onFailed();
}
