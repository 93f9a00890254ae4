package com.fensatec.protocol;

/**
 * Adjust 事件上报代理（FNAdjust 通过 FNSdk.setAdjustHandler 注册）。
 */
public interface IFNAdjust {
    /**
     * @param evtId Adjust 事件 token
     */
    void onEvent(String evtId);
}
