/*
 * Looks up store prices for a list of product ids and passes them to an FNItemPriceNotifier as a
 * map from product id to formatted price, plus a currency code. The constructor registers with
 * BillingClientManager, onBillingSetupFinished queues the detail query, and the manager reads ids
 * and type through getProductIdList and getProductType before calling onProductDetailsResponse.
 */
package com.fensatec.googleplay.billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.fensatec.common.log.FNLog;
import com.fensatec.notifier.FNItemPriceNotifier;
import com.fensatec.util.FNUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现获取商品价格及货币类型的金额
 */
public class QueryProductDetail implements BillingStateObserver, QueryProductDetailListener {
    private static final String TAG = "QueryProductDetail";
    private final List<String> productIdList;
    private final FNItemPriceNotifier callback;
    private final String productType;
    private final BillingError billingError = new BillingError();

    /**
     * 构造函数
     */
    public QueryProductDetail(List<String> productIdList, FNItemPriceNotifier callback) {
        FNLog.d(TAG, "GetGooglePlayPriceList >> productIdList:" + productIdList);
        // The query type is fixed to in-app, so the subscription branch below runs only if the
        // store returns subscription details.
        this.productType = "inapp";
        this.productIdList = productIdList;
        this.callback = callback;
        BillingClientManager.addBillingClientStateObserver(this);
    }

    @Override
    public void onBillingSetupFinished() {
        FNLog.d(TAG, "onBillingSetupFinished");
        // 查询商品信息
        BillingClientManager.addQueryProductDetail(this);
    }

    /**
     * 返回商品详情具体信息
     * @param billingResult 询回调结果
     * @param productDetailsList 商品信息结果回调
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        FNLog.d(TAG, "onProductDetailsResponse >> " + "billingResult:" + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());

        Map<String, String> data = new HashMap<>();
        billingError.Init(billingResult);
        if (billingError.hasError()) {
            // 商品查询失败
            FNLog.d(TAG, "onProductDetailsResponse: "  + "error : " + billingError.getCode() +"," + billingError.getErrorMsg());
            // On error the notifier gets an empty map and an empty currency.
            if (callback != null) {
                callback.onResult(data, "");
            }
            return;
        }

        final String appId = FNUtils.getApplicationMetaData("FN_APP_ID");
        // Overwritten by each priced product, so the returned currency is the last one's, e.g. USD
        // then EUR returns EUR.
        String priceCurrency = "";
        for (ProductDetails productDetails : productDetailsList) {
            String price = "";
            if ("inapp".equals(productDetails.getProductType())
                    && productDetails.getOneTimePurchaseOfferDetails() != null) { // 内购的一次性，非自动续费商品
                price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                priceCurrency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            } else if ("subs".equals(productDetails.getProductType())
                    && productDetails.getSubscriptionOfferDetails() != null) { // 自动续费商品
                // A subscription's price is taken from its first offer's first pricing phase.
                price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                priceCurrency = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
            }

            // Products without a price are left out of the map.
            if (!TextUtils.isEmpty(price)) {
                // data is keyed by product id, so this lookup misses unless an id equals the
                // currency code, and newSymbol is then the currency code itself.
                String newSymbol = data.get(priceCurrency) == null ? priceCurrency : data.get(priceCurrency);
                // Symbol handling applies only when the FN_APP_ID meta-data equals this exact
                // string.
                if ("YOUR_FN_APP_ID".equals(appId)) {
                    price = replaceCurrencySymbol(price, priceCurrency, newSymbol);
                }
                data.put(productDetails.getProductId(), price);
            }
        }

        FNLog.d(TAG, "onProductDetailsResponse: " + data.toString() + "," + priceCurrency);
        this.callback.onResult(data, priceCurrency);
    }

    @Override
    public List<String> getProductIdList() {
        FNLog.d(TAG, "getProductIdList: " + productIdList.toString());
        return productIdList;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    // 对以 $ 开头的价格字符串做货币符号处理
    private String replaceCurrencySymbol(String priceString, String currencyCode, String newSymbol) {
        // Only prices starting with "$" change: when newSymbol equals the code it is prepended, so
        // "$4.99" with "USD" gives "USD$4.99"; otherwise every "$" is replaced unless the price
        // already starts with newSymbol.
        if (priceString.startsWith("$") && newSymbol != null) {
            if (newSymbol.equals(currencyCode)) {
                // 在金额之前加上 newSymbol
                return newSymbol + priceString;
            } else if (!priceString.startsWith(newSymbol)) {
                // 将 $ 替换为 newSymbol
                return priceString.replace("$", newSymbol);
            }
        }
        return priceString; // 如果不需要替换，返回原始字符串
    }
}
