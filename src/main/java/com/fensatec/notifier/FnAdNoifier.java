/*
 * Ad event callbacks for load, play start and end, failure, close, click, reward amount with
 * currency, and install.
 */
package com.fensatec.notifier;

/**
 * 广告事件通知（名称沿用 "Noifier"）。
 */
public interface FnAdNoifier {
    void onPlayStart();

    void onPlayEnd();

    void onPlayFailed();

    void onLoaded();

    void onLoadFail();

    /**
     * @param isAdEnd 广告是否完整播放
     */
    void onAdClosed(boolean isAdEnd);

    void onAdPlayClicked();

    void onReward(double amount, String currency);

    void onInstalled(String fileName, String appName);
}
