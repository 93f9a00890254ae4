package com.fensatec.protocol;

import com.fensatec.notifier.FNItemPriceNotifier;

import java.util.List;

/**
 * 商店价格查询代理（StoreManager.setPayHandler 注册）。
 */
public interface IFNPayment {
    /**
     * @param storeIdList 商店商品 id
     * @param notifier    结果：商店商品 id → 展示价格，以及币种代码
     */
    void getPriceList(List<String> storeIdList, FNItemPriceNotifier notifier);
}
