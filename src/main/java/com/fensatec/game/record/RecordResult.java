/*
 * Plain mutable data holder; appid and openid travel with the goods id and quantity.
 */
package com.fensatec.game.record;

/**
 * 物品记录查询/写入结果。
 */
public class RecordResult {
    public String appid;
    public String openid;
    public String goodsId;
    public int goodsQuantity;
}
