/*
 * Immutable pair of order id and store product id read from order response data.
 */
package com.fensatec.purchase;

import org.json.JSONObject;

/**
 * SDK 服务端下单结果：订单号与商店商品 id。
 */
public class FNOrderResp {
    private final String orderId;
    /**
     * 服务端指定的商店商品 id，没有时为空串
     */
    private final String storePid;

    /**
     * @param data 下单接口返回的 data 对象（"order_id"、"store_pid"）
     */
    public FNOrderResp(JSONObject data) {
        // optString gives an empty string for a missing key, so neither field is ever null; data
        // must be non-null.
        this.orderId = data.optString("order_id");
        this.storePid = data.optString("store_pid");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStorePid() {
        return storePid;
    }

    @Override
    public String toString() {
        return "FNOrderResp{" +
                "orderId='" + orderId + '\'' +
                ", storePid='" + storePid + '\'' +
                '}';
    }
}
