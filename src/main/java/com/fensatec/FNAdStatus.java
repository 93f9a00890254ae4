package com.fensatec;

/**
 * 广告类型。
 */
public enum FNAdStatus {
    /**
     * 激励视频
     */
    RewardVideo,
    /**
     * 插屏（激励插屏）
     */
    Interstitial,
}
