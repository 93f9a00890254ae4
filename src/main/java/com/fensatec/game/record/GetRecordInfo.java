package com.fensatec.game.record;

/**
 * RecordHelp.getRecord 参数。
 */
public class GetRecordInfo {
    /**
     * 物品 id
     */
    public String goodsId;
}
