/*
 * Handles in-app store price and product queries. getPriceListByPid first runs a mission that maps
 * item ids to store sku ids, then asks the payment handler for prices and merges both into
 * LocalProduct entries. getPriceList hands sku ids straight to the handler. getProductsInfoByPrice
 * queries the purchase manager and falls back to its cached details on error. The payment handler
 * comes from setPayHandler and is shared by all callers of the single instance.
 */
package com.fensatec.store;

import android.text.TextUtils;

import com.fensatec.FNContext;
import com.fensatec.bean.FNProductDetails;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.missions.FNDataMissions;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNItemPriceNotifier;
import com.fensatec.protocol.IFNPayment;
import com.fensatec.purchase.FNPurchaseManager;
import com.fensatec.purchase.LocalProduct;
import com.fensatec.util.FNUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreManager {

    private static final String TAG = "StoreManager";

    public static StoreManager getInstance() {
        return StoreManager.SingletonHolder.INSTANCE;
    }

    private StoreManager() {
    }

    // -------------------------- 支付代理 --------------------------
    private IFNPayment mPayHandler = null;

    /**
     * Replaces the handler used by both price lookups; passing null makes them report an error or
     * an empty result.
     */
    public void setPayHandler(IFNPayment iPayment) {
        FNLog.d(TAG, "setPayHandler >> iPayment:" + iPayment);
        mPayHandler = iPayment;
    }

    /**
     * 根据pid 查询内购商品信息
     * @param pidList       product ids
     * @param sysCallback   回调
     */
    public void getPriceListByPid(final List<String> pidList, final IFNSysCallback<List<LocalProduct>> sysCallback) {
        FNLog.d(TAG, "getPriceListByPid >> pidList:" + pidList + " sysCallback:" + sysCallback);
        // With no callback the request is dropped silently, since there is nowhere to report it.
        if(sysCallback == null) {
            return;
        }
        if(pidList == null || pidList.isEmpty()) {
            sysCallback.onError(-100, "params error");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The pids value is the id list joined by commas, so [a, b] becomes a,b; pt carries the
        // current pay type.
        params.put("pt", String.valueOf(FNUtils.getCurrentPayType()));
        params.put("pids", TextUtils.join(",", pidList));

        final IFNSysCallback<Map<String, String>> fnSysCallback = new IFNSysCallback<Map<String, String>>() {
            @Override
            public void onSuccess(final Map<String, String> data) {
                FNLog.i(TAG, "getPriceListByPid data:" + data.toString());
                // 拿取对应的sku id
                List<String> storeSkuIdList = new ArrayList<>();
                // Each pid's sku id is looked up in the returned map. A pid missing from it adds
                // null, which keeps this list in the same order and length as pidList.
                for (String pid : pidList) {
                    storeSkuIdList.add(data.get(pid));
                }
                FNLog.i(TAG, "getPriceListByPid storeSkuIdList:" + storeSkuIdList);
                // 请求商品信息
                if (mPayHandler == null) {
                    sysCallback.onError(-100, "pay handler null");
                    return;
                }
                mPayHandler.getPriceList(storeSkuIdList, new FNItemPriceNotifier() {
                    @Override
                    public void onResult(Map<String, String> map, String currencyCode) {
                        FNLog.i(TAG, "getPriceListByPid >> map:" + map + " currency:" + currencyCode);
                        if (map == null || map.isEmpty()) {
                            sysCallback.onError(-100, "result error");
                            return;
                        }

                        List<LocalProduct> localProductList = new ArrayList<>();
                        // Output follows pidList order, with one LocalProduct per pid pairing the
                        // item id with its sku id and that sku's price. A sku missing from the
                        // price map gives a null price, and every entry gets the same currency
                        // code.
                        for (String pid : pidList) {
                            String storeSkuId = data.get(pid);

                            LocalProduct localProduct = new LocalProduct();
                            localProduct.setProductId(storeSkuId);
                            localProduct.setPrice(map.get(storeSkuId));
                            localProduct.setCurrency(currencyCode);
                            localProduct.setItemId(pid);
                            localProductList.add(localProduct);
                        }

                        FNLog.i(TAG, "getPriceListByPid >> resultMap:" + localProductList + " currency:" + currencyCode);
                        sysCallback.onSuccess(localProductList);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // The mission's own code and message are replaced, so the caller always sees -100
                // with the same text.
                sysCallback.onError(-100, "params error");
            }
        };

        FNMissions.addStorePidMission(params, fnSysCallback);
    }

    /**
     * 根据sku id 查询内购商品信息
     * @param skuIdList             sku id
     * @param itemPriceNotifier     回调
     */
    public void getPriceList(List<String> skuIdList, FNItemPriceNotifier itemPriceNotifier) {
        FNLog.d(TAG, "getPriceList >> skuIdList:" + skuIdList + " itemPriceNotifier:" + itemPriceNotifier);
        // Without a handler the notifier gets an empty price map and the currency USD instead of
        // an error; in that case a null notifier is skipped.
        if(mPayHandler == null) {
            FNLog.d(TAG, " not supported");
            if(itemPriceNotifier != null) {
                itemPriceNotifier.onResult(new HashMap<String, String>(), "USD");
            }
            return;
        }
        mPayHandler.getPriceList(skuIdList, itemPriceNotifier);
    }

    /**
     * 获取商品信息
     * @param priceList             商品list
     * @param sysCallback           回调
     */
    public void getProductsInfoByPrice(final List<String> priceList, final IFNSysCallback<List<FNProductDetails>> sysCallback) {
        FNLog.d(TAG, "getProductsInfoByPrice >> priceList:" + priceList + " sysCallback:" + sysCallback);
        if (sysCallback == null) {
            FNLog.e(TAG, "getProductsInfoByPrice >> itemPriceNotifier is null");
            return;
        }
        if (priceList == null || priceList.isEmpty()) {
            FNLog.e(TAG, "getProductsInfoByPrice >> priceList is null");
            sysCallback.onError(-100, "params error");
            return;
        }

        FNPurchaseManager.getInstance().queryProductInfo(priceList, new IFNSysCallback<List<FNProductDetails>>() {
            @Override
            public void onSuccess(List<FNProductDetails> productDetails) {
                FNLog.d(TAG, "getProductsInfoByPrice >> productDetails:" + productDetails);
                // Success handling runs on the game activity's UI thread, while the error path
                // below runs on whichever thread reports it.
                FNContext.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<FNProductDetails> fnProductDetailsList = new ArrayList<>();
                        for(FNProductDetails fnProductDetails : productDetails) {
                            // Keeps only products whose getPrice value appears in priceList. The
                            // cached fallback below filters the same way.
                            if(priceList.contains(fnProductDetails.getPrice())) {
                                fnProductDetailsList.add(fnProductDetails);
                            }
                        }
                        // Records purchase step 5 with 1 for success; the error path records 0.
                        FNDataMissions.addPurchaseStepMission(5, "", 1);
                        sysCallback.onSuccess(fnProductDetailsList);
                        // The cache is replaced by the filtered list after the caller is notified,
                        // so later fallbacks only see products kept by this request.
                        FNPurchaseManager.getInstance().updateSkuDetails(fnProductDetailsList);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                FNDataMissions.addPurchaseStepMission(5, "", 0);
                // 如果有缓存数据，使用缓存数据退出
                List<FNProductDetails> fnProductDetailsList = new ArrayList<>();
                List<FNProductDetails> skuDetailsList = FNPurchaseManager.getInstance().getSkuDetails();
                // For example, if priceList asks for two prices and the cache holds one of them,
                // the caller gets a one-item success. The original error code and message pass
                // through only when no cached item matches.
                if(skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for(FNProductDetails fnProductDetails : skuDetailsList) {
                        if(priceList.contains(fnProductDetails.getPrice())) {
                            fnProductDetailsList.add(fnProductDetails);
                        }
                    }
                }
                if(!fnProductDetailsList.isEmpty()) {
                    FNLog.w(TAG, "使用缓存数据进行返回");
                    sysCallback.onSuccess(fnProductDetailsList);
                    return;
                }
                sysCallback.onError(code, msg);
            }
        });

    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final StoreManager INSTANCE = new StoreManager();
    }
}
