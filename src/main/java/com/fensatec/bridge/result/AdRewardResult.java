/*
 * success() sets ret to 0 through defaultSuccess and stores the reward amount and currency
 * together.
 */
package com.fensatec.bridge.result;

/**
 * 激励视频发奖结果（onAdReward）。
 */
public class AdRewardResult extends CommonResult {
    /**
     * 奖励数量
     */
    public double amount;
    /**
     * 奖励类型/币种
     */
    public String currency;

    public void success(double amount, String currency) {
        defaultSuccess();
        this.amount = amount;
        this.currency = currency;
    }
}
