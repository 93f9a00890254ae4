package com.fensatec.googleplay.billing;

import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

/**
 * 用来连接商品信息查询接口与承载商品信息的实现类
 */
public interface QueryProductDetailListener extends ProductDetailsResponseListener {
    /**
     * 查询商品信息时使用的商品id
     * @return 商品id的集合（list）
     */
    List<String> getProductIdList();

    /**
     * 查询商品信息时使用的商品类型
     * @return 商品类型字符串
     */
    String getProductType();
}
