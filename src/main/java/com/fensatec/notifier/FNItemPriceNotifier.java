package com.fensatec.notifier;

import java.util.Map;

/**
 * 商店价格查询结果：商店商品 id → 展示价格，以及币种代码。查询失败时为空 map 与空币种。
 */
public interface FNItemPriceNotifier {
    void onResult(Map<String, String> itemMap, String currencyCode);
}
