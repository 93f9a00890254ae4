/*
 * Wraps the price list. setProductInfoList stores the list reference as given and leaves ret
 * untouched, so success has to be marked separately.
 */
package com.fensatec.bridge.result;

import com.fensatec.bridge.info.ProductInfo;

import java.util.List;

/**
 * getPriceList 结果：商品价格列表。
 */
public class GetProductsInfoResult extends CommonResult {
    public List<ProductInfo> productInfoList;

    public void setProductInfoList(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }
}
