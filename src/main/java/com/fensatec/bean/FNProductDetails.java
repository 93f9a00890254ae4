/*
 * Holds one product's store price details as strings, filled through setters after the empty
 * constructor. toString prints all four fields for logging.
 */
package com.fensatec.bean;

/**
 * 商品价格信息：价格（分）、带符号的展示价格、币种与商店商品 id。
 */
public class FNProductDetails {
    private String productId;
    /**
     * 价格（分），以字符串保存
     */
    private String price;
    /**
     * Display text that already includes the currency symbol, so it is not parsed as a number the
     * way price is.
     */
    private String formattedPrice;
    private String priceCurrencyCode;

    public FNProductDetails() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String toString() {
        // Null fields print as the word null inside the quotes, for example price='null'.
        return "FNProductDetails{" +
                "productId='" + productId + '\'' +
                ", price='" + price + '\'' +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                '}';
    }
}
