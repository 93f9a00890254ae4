package com.fensatec.bridge.result;

/**
 * pay 结果，回传请求中的商品 id、金额与透传参数，方便 JS 对应请求。
 */
public class PayResult extends CommonResult {
    public String pid;
    /**
     * 金额（分）
     */
    public int amount;
    /**
     * 透传参数（JS 的 "params"）
     */
    public String params;
}
