package com.fensatec.game.record;

/**
 * RecordHelp.setRecord 参数。
 */
public class SetRecordInfo {
    /**
     * 物品 id
     */
    public String goodsId;
    /**
     * 物品数量
     */
    public int goodsQuantity;
}
