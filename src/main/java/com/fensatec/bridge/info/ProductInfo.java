/*
 * Plain carrier of one product's price. The constructor stores all four strings exactly as given,
 * without checks, and fastjson writes them under these field names.
 */
package com.fensatec.bridge.info;

/**
 * getPriceList 回传的单个商品价格，由 fastjson 按 public 字段序列化。
 */
public class ProductInfo {
    /**
     * 币种代码，例如 "USD"
     */
    public String currency;
    /**
     * 带币种符号的展示价格，例如 "$4.99"
     */
    public String formattedPrice;
    /**
     * 价格（分）
     */
    public String price;
    public String productId;

    public ProductInfo(String currency, String formattedPrice, String price, String productId) {
        this.currency = currency;
        this.formattedPrice = formattedPrice;
        this.price = price;
        this.productId = productId;
    }
}
