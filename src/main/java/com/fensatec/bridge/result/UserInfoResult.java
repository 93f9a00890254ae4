/*
 * Channel id and gift code are set through plain setters. Neither setter changes ret, which stays
 * -1 until defaultSuccess() is called.
 */
package com.fensatec.bridge.result;

/**
 * getUserInfo 结果。
 */
public class UserInfoResult extends CommonResult {
    public String channelId;
    /**
     * TapTap 礼包码
     */
    public String taptapGiftCode;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setTaptapGiftCode(String taptapGiftCode) {
        this.taptapGiftCode = taptapGiftCode;
    }
}
