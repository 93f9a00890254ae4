/*
 * Mutable result bean for a price lookup: filled through setters, then read by game code through
 * getters; every field is null until set.
 */
package com.fensatec.purchase;

/**
 * 按游戏商品 id 查到的商店价格（StoreManager.getPriceListByPid 的结果）。
 */
public class LocalProduct {
    /**
     * 游戏侧商品 id
     */
    private String itemId;
    /**
     * 商店商品 id
     */
    private String productId;
    /**
     * 展示价格，商店没有返回时为 null
     */
    private String price;
    /**
     * Currency code paired with the price; null until setCurrency is called.
     */
    private String currency;

    public LocalProduct() {
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    // 供调用 getPriceListByPid 的游戏代码读取结果

    public String getItemId() {
        return itemId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Unset fields print as the text null, for example price='null' when the store gave no price.
     */
    @Override
    public String toString() {
        return "LocalProduct{" +
                "itemId='" + itemId + '\'' +
                ", productId='" + productId + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
