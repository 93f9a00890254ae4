/*
 * Routes in-game purchases to payment channel plugins registered by integer pay type, and keeps a
 * shared catalog of product prices. A caller enters through pay, payNotView or Pay. The chosen
 * plugin gets a fresh instance from getNewInstance and reports back to this manager. Its
 * onSuccess, onCancel and onError broadcast the lifecycle event, close any loading dialog, then
 * forward to the callback kept in the shared callback field. Price queries fetch a store
 * configuration, turn its "data" rows into FNProductDetails either directly or through
 * FNSdk.getPriceList, and merge them into priceSkuDetails for getSkuDetails.
 */
package com.fensatec.purchase;

import com.fensatec.FNContext;
import com.fensatec.FNSdk;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.bean.FNProductDetails;
import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.common.widget.LoadingDialog;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.cpsdk.R;
import com.fensatec.help.EventHelp;
import com.fensatec.lifecycles.FNLifecycleBroadcast;
import com.fensatec.missions.FNDataMissions;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNItemPriceNotifier;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买管理器
 * 根据购买类型调用渠道购买
 */
public class FNPurchaseManager implements IFNCallback<FNOrderResult>, IFNChannelPurchase {
    private static final String TAG = FNPurchaseManager.class.getSimpleName();
    private static FNPurchaseManager instance;
    /**
     * Static, so channels registered through any instance are seen by every instance, including
     * those made by getNewInstance. A later registration for the same type replaces the earlier
     * one, and a null value still counts as present for containsKey.
     */
    private static final Map<Integer, IFNChannelPurchase> purchaseChannelMap = new HashMap<>();

    /// 默认渠道顺序
    private static final List<Integer> defaultList = Arrays.asList(24, 200, 11);

    /**
     * Holds only the most recent caller's callback, because Pay and payNotView overwrite it before
     * starting a channel. If a second payment starts before the first reports back, both results
     * go to the second caller.
     */
    private IFNCallback<FNOrderResult> callback = null;
    /**
     * Keyed by the product's price string and created lazily by updateSkuDetails; it stays null
     * until the first non-empty update.
     */
    private HashMap<String, FNProductDetails> priceSkuDetails;
    /**
     * Created lazily against the game activity current at creation time, and set back to null on
     * dismissal so the next payment builds a new one.
     */
    LoadingDialog loadingDialog = null;

    /**
     * Returns the shared instance, creating it on the first call; instances from getNewInstance
     * are separate and share only the static channel map.
     */
    public static FNPurchaseManager getInstance() {
        if (instance == null) {
            instance = new FNPurchaseManager();
        }
        return instance;
    }

    public void registerPurchaseChannel(int purchaseType, IFNChannelPurchase purchaseChannel) {
        FNLog.d(TAG, "registerPurchaseChannel >> purchaseType:" + purchaseType + " purchaseChannel:" + purchaseChannel);
        purchaseChannelMap.put(purchaseType, purchaseChannel);
    }

    /**
     * Gives a fresh manager whose callback and loading dialog start empty, while the channel map
     * stays shared.
     */
    @Override
    public IFNChannelPurchase getNewInstance() {
        return new FNPurchaseManager();
    }

    /**
     * Sends the order to the plugin registered for payType and makes this manager its callback. A
     * null callback or order returns without calling anything back. An unregistered type or a null
     * entry reports onError(-100, "not_supported"). No loading dialog is shown here, though the
     * result handlers still dismiss one if present.
     */
    @Override
    public void Pay(int payType, FNOrderInfo order, IFNCallback<FNOrderResult> payCallback) {
        FNLog.d(TAG, "Pay >> payType:" + payType + " orderInfo:" + order + " payCallback:" + payCallback);
        if (payCallback == null) {
            FNLog.d(TAG, "Pay callback is null");
            return;
        }
        if (order == null) {
            FNLog.d(TAG, "order is invalid");
            return;
        }
        // 未指定支付类型时使用默认类型
        if (payType == 0) {
            // So Pay(0, order, cb) behaves exactly as Pay(11, order, cb).
            payType = 11;
        }
        if (!purchaseChannelMap.containsKey(payType)) {
            FNLog.d(TAG, "Pay not supported:" + payType);
            payCallback.onError(-100, "not_supported");
            return;
        }
        // Set only after the support check, so an unsupported type leaves any earlier stored
        // callback in place.
        callback = payCallback;
        IFNChannelPurchase purchaseChannelPlugin = purchaseChannelMap.get(payType);
        if (purchaseChannelPlugin == null) {
            FNLog.d(TAG, "Pay not supported:" + payType);
            if (callback != null) {
                callback.onError(-100, "not_supported");
            }
            return;
        }
        // Each payment runs on a new plugin instance, so per-order state inside the plugin does
        // not carry over between orders.
        purchaseChannelPlugin.getNewInstance().Pay(payType, order, this);
    }

    /**
     * Chooses a payment route from the FN_GAME_PLATFORM application meta-data and wraps the
     * notifier so each outcome shows a toast first. Some platforms go straight to a fixed pay type
     * through Pay. The rest open the purchase view, which itself falls back to payNotView when no
     * view is registered.
     */
    public void pay(FNOrderInfo orderInfo, FnPaymentNotifier paymentNotifier) {
        FNLog.d(TAG, "pay >> orderInfo:" + orderInfo + " paymentNotifier:" + paymentNotifier);
        IFNCallback<FNOrderResult> payCallback = new IFNCallback<FNOrderResult>() {

            // Tips are shown unless the meta-data value is exactly "false", so a missing key also
            // leaves them on.
            private final boolean isShowPayTips = !"false".equals(FNUtils.getApplicationMetaData("FN_PAY_CALLBACK_TIPS_CONTROL"));

            @Override
            public void onSuccess(FNOrderResult data) {
                FNLog.toast(FNContext.getInstance().getGameActivity(), R.string.fn_sdk_toast_pay_success, false, isShowPayTips);
                if (paymentNotifier == null) {
                    return;
                }
                paymentNotifier.onSuccess(data);
            }

            @Override
            public void onCancel() {
                FNLog.toast(FNContext.getInstance().getGameActivity(), R.string.fn_sdk_toast_pay_cancel, false, isShowPayTips);
                if (paymentNotifier == null) {
                    return;
                }
                paymentNotifier.onCancel();
            }

            @Override
            public void onError(int errCode, String message) {
                FNLog.toast(FNContext.getInstance().getGameActivity(), R.string.fn_sdk_toast_pay_failed, false, isShowPayTips);
                // Unlike success and cancel, errors reach FNSdk.onPayError even when
                // paymentNotifier is null, leaving the null case to that method.
                FNSdk.onPayError(errCode, message, paymentNotifier);
            }
        };

        FNSdk.onReportFirebase("Order");
        String gamePlatform = FNUtils.getApplicationMetaData("FN_GAME_PLATFORM");
        switch (gamePlatform) {
            case "Official":
                // When not overseas there is no return, so control falls through to the next group
                // and is routed by whether pay type 9 is registered.
                if (ConfigHelp.isOverseasEnv()) {
                    FNPurchaseViewManager.getInstance().PayView(orderInfo, payCallback);
                    return;
                }
            case "TapTap":
            case "GDT":
            case "TouTiao":
                // A registered pay type 9 selects the purchase view; otherwise the order goes
                // directly to pay type 6.
                if (purchaseChannelMap.containsKey(9)) {
                    FNPurchaseViewManager.getInstance().PayView(orderInfo, payCallback);
                } else {
                    Pay(6, orderInfo, payCallback);
                }
                return;
            case "JueFeng":
                Pay(202, orderInfo, payCallback);
                return;
            case "MiBilling":
                Pay(23251, orderInfo, payCallback);
                return;
            case "Goat":
                Pay(23250, orderInfo, payCallback);
                return;
            case "DouYin":
                Pay(29, orderInfo, payCallback);
                return;
        }
        // Reached for any platform value not listed in the cases above.
        FNPurchaseViewManager.getInstance().PayView(orderInfo, payCallback);
    }

    /**
     * 根据指定的支付类型支付
     *
     * @param payType
     * @param orderInfo
     * @param paymentNotifier
     */
    public void pay(int payType, FNOrderInfo orderInfo, FnPaymentNotifier paymentNotifier) {
        // Pays with a caller-chosen type and records purchase step 30 for the product id, with 1
        // on success and 0 on cancel or error. If orderInfo is null, Pay returns before any
        // callback, so the handlers never read Pid from a null order.
        FNLog.d(TAG, "pay >> payType:" + payType + " orderInfo:" + orderInfo + " paymentNotifier:" + paymentNotifier);
        getInstance().Pay(payType, orderInfo, new IFNCallback<FNOrderResult>() {
            @Override
            public void onSuccess(FNOrderResult data) {
                FNDataMissions.addPurchaseStepMission(30, orderInfo.Pid, 1);
                if (paymentNotifier != null) {
                    paymentNotifier.onSuccess(data);
                }
            }

            @Override
            public void onCancel() {
                FNDataMissions.addPurchaseStepMission(30, orderInfo.Pid, 0);
                if (paymentNotifier != null) {
                    paymentNotifier.onCancel();
                }
            }

            @Override
            public void onError(int errCode, String message) {
                FNDataMissions.addPurchaseStepMission(30, orderInfo.Pid, 0);
                FNSdk.onPayError(errCode, message, paymentNotifier);
            }
        });
    }

    /**
     * Reports whether a payment dialog is already showing. If none exists it also creates one as a
     * side effect, without showing it.
     */
    private boolean checkPayLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(FNContext.getInstance().getGameActivity());
        }
        return loadingDialog.isShowing();
    }

    private void showPayLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(FNContext.getInstance().getGameActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The field is nulled after every dismissal, so the next payment binds a dialog to whichever
     * activity is current then.
     */
    private void dismissPayLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * 直接调用渠道支付，不显示自定义界面，
     * 按默认渠道顺序使用第一个已注册的渠道支付
     *
     * @param orderInfo   订单信息
     * @param payCallback payCallback:IFNCallback<FNOrderResult>>
     */
    public void payNotView(FNOrderInfo orderInfo, IFNCallback<FNOrderResult> payCallback) {
        FNLog.d(TAG, "payNotView >> orderInfo:" + orderInfo + " payCallback:" + payCallback);
        if (payCallback == null) {
            FNLog.d(TAG, "Pay callback is null");
            // Step 1 is recorded with an empty product id and status 0 when input is missing, and
            // with the order's Pid and 1 otherwise.
            FNDataMissions.addPurchaseStepMission(1, "", 0);
            return;
        }
        if (orderInfo == null) {
            FNLog.d(TAG, "order is invalid");
            FNDataMissions.addPurchaseStepMission(1, "", 0);
            return;
        }
        FNDataMissions.addPurchaseStepMission(1, orderInfo.Pid, 1);
        // Tries types in defaultList order, 24, then 200, then 11, and uses the first one
        // registered with a non-null plugin. For example, with only 200 and 11 registered, 200 is
        // used.
        for (int i = 0; i < defaultList.size(); i++) {
            int payType = defaultList.get(i);
            if (!purchaseChannelMap.containsKey(payType)) {
                continue;
            }
            // Checked before the plugin lookup, so a dialog still showing from an earlier payment
            // rejects the new one with "Payment in progress".
            if (checkPayLoading()) {
                payCallback.onError(-100, "Payment in progress");
                return;
            }
            IFNChannelPurchase purchaseChannelPlugin = purchaseChannelMap.get(payType);
            if (purchaseChannelPlugin == null) {
                continue;
            }
            // The dialog stays up until one of this manager's result handlers dismisses it.
            showPayLoading();
            this.callback = payCallback;
            purchaseChannelPlugin.getNewInstance().Pay(payType, orderInfo, this);
            return;
        }
        // Reached when none of the default types is registered with a non-null plugin.
        payCallback.onError(-100, "not_supported");
    }

    /**
     * 查询商品列表
     * 根据当前支付类型使用渠道配置表或从 google 查询
     *
     * @param priceList          商品列表 ["600","3000","9000"]
     * @param itemPriceNotifier: IFNSysCallback<List<FNProductDetails>>
     */
    public void queryProductInfo(List<String> priceList, IFNSysCallback<List<FNProductDetails>> itemPriceNotifier) {
        // Fetches the store configuration first, then picks the listing source by the current pay
        // type. Type 202 reads prices straight from the configuration, and 23251 only logs a
        // warning and never calls itemPriceNotifier. Every other type goes through
        // getGooglePriceList.
        FNMissions.addStorePriceMission(null, new IFNSysCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject payInfo) {
                if (FNUtils.getCurrentPayType() == 202) {
                    getChannelPriceList(payInfo, itemPriceNotifier);
                } else if (FNUtils.getCurrentPayType() == 23251) {
                    FNLog.w(TAG, "MiBilling not support queryProductInfo");
                } else {
                    getGooglePriceList(priceList, payInfo, itemPriceNotifier);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                FNLog.e(TAG, "InitIsOverseas onError: " + errMsg);
                if (itemPriceNotifier != null) {
                    itemPriceNotifier.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * 从 googlePays 查询商品列表
     *
     * @param priceSkuList       价格列表 ["600","3000","9000"]，为空时不过滤
     * @param payInfo            商品配置
     * @param itemPriceNotifier: IFNSysCallback<List<FNProductDetails>>
     */
    public void getGooglePriceList(List<String> priceSkuList, JSONObject payInfo, IFNSysCallback<List<FNProductDetails>> itemPriceNotifier) {
        List<Integer> priceList = null;
        // priceSkuList 容错处理 转换 priceSkuList 中元素
        if (priceSkuList != null && !priceSkuList.isEmpty()) {
            // A non-empty priceSkuList becomes a de-duplicated integer filter, and entries that
            // fail to parse are logged and skipped. If none parse, the filter is empty and no
            // configuration row passes it. A null or empty priceSkuList leaves the filter null, so
            // every row is kept.
            priceList = new ArrayList<>();
            for (String price : priceSkuList) {
                try {
                    int itemPrice = Integer.parseInt(price);
                    if (!priceList.contains(itemPrice)) {
                        priceList.add(itemPrice);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    FNLog.e(TAG, "getGooglePriceList >> price is not number:" + price);
                }
            }
        }
        // Keyed by price, so when two rows share a price the later row's storepid replaces the
        // earlier in the map. Both still go into storeIdList for the store query.
        Map<Integer, String> priceSkuMap = new HashMap<>();
        List<String> storeIdList = new ArrayList<>();
        try {
            // A missing or non-array "data" throws JSONException and ends with onError(-1000,
            // "network error").
            JSONArray dataArray = payInfo.getJSONArray("data");
            int len = dataArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = dataArray.getJSONObject(i);
                // optInt yields 0 for a missing price, so such a row is kept only when there is no
                // filter.
                int price = object.optInt("price");
                String skuId = object.optString("storepid");
                // Example: priceSkuList ["600", "abc"] gives filter [600], and rows {600, "a"} and
                // {3000, "b"} yield map {600: "a"} and storeIdList ["a"].
                if (priceList == null || priceList.contains(price)) {
                    priceSkuMap.put(price, skuId);
                    storeIdList.add(skuId);
                    FNLog.d(TAG, "getGooglePriceList priceSkuList support >> price:" + price + " storePid:" + skuId);
                } else {
                    FNLog.w(TAG, "getGooglePriceList priceSkuList not support: " + price);
                }
            }
        } catch (JSONException e) {
            FNLog.e(TAG, "getGooglePriceList error: " + e.toString());
            if (itemPriceNotifier != null) {
                itemPriceNotifier.onError(-1000, "network error");
            }
            return;
        }
        FNSdk.getPriceList(storeIdList, new FNItemPriceNotifier() {

            @Override
            public void onResult(Map<String, String> itemMap, String pLocalCurrencyCode) {
                FNLog.d(TAG, "getPriceList onResult: " + pLocalCurrencyCode);
                // The currency code is stored before the null check, so it is updated even when
                // the price map is missing.
                FNPFeature.getInstance().setLocalCurrencyCode(pLocalCurrencyCode);
                if (itemMap == null) {
                    FNLog.e(TAG, "getPriceList onResult: itemMap is null");
                    if (itemPriceNotifier != null) {
                        itemPriceNotifier.onError(-1001, "price list error");
                    }
                    return;
                }
                List<FNProductDetails> list = new ArrayList<>();
                // Continuing the example, itemMap {"a": "6.00"} gives one product with id "a",
                // price "600" and formatted price "6.00". A store id absent from itemMap is
                // dropped without notice, and output order follows the HashMap, not the
                // configuration.
                for (Map.Entry<Integer, String> entry : priceSkuMap.entrySet()) {
                    Integer price = entry.getKey();
                    String storeId = entry.getValue();
                    if (!itemMap.containsKey(storeId)) {
                        continue;
                    }
                    String formatPrice = itemMap.get(storeId);
                    FNProductDetails productDetails = new FNProductDetails();
                    productDetails.setProductId(storeId);
                    productDetails.setPrice(String.valueOf(price));
                    productDetails.setFormattedPrice(formatPrice);
                    productDetails.setPriceCurrencyCode(pLocalCurrencyCode);
                    list.add(productDetails);
                }
                FNLog.d(TAG, list.toString());
                // Merges into the shared catalog before notifying, so getSkuDetails already sees
                // the new entries inside onSuccess.
                getInstance().updateSkuDetails(list);
                if (itemPriceNotifier != null) {
                    itemPriceNotifier.onSuccess(list);
                }
            }
        });
    }

    /**
     * 渠道支付 从渠道配置表获取商品列表
     * @param payInfo
     * @param itemPriceNotifier:IFNSysCallback<List<FNProductDetails>> 商品列表
     */
    public void getChannelPriceList(JSONObject payInfo, IFNSysCallback<List<FNProductDetails>> itemPriceNotifier) {
        // Builds one product per "data" row with no price filter. The top-level currencyCode is
        // used for every product, and each row's localPrice becomes its formatted price.
        List<FNProductDetails> list = new ArrayList<>();
        try {
            JSONArray dataArray = payInfo.getJSONArray("data");
            String currencyCode = payInfo.optString("currencyCode");
            int len = dataArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = dataArray.getJSONObject(i);
                // optLong gives 0 for a missing price, so such rows are listed with price "0".
                long price = object.optLong("price");
                String formatPrice = object.optString("localPrice");
                String storeId = object.optString("storepid");
                FNProductDetails productDetails = new FNProductDetails();
                productDetails.setProductId(storeId);
                productDetails.setPriceCurrencyCode(currencyCode);
                productDetails.setPrice(String.valueOf(price));
                productDetails.setFormattedPrice(formatPrice);
                list.add(productDetails);
            }
            getInstance().updateSkuDetails(list);
            if (itemPriceNotifier != null) {
                itemPriceNotifier.onSuccess(list);
            }
            return;
        } catch (Exception e) {
            FNLog.e(TAG, "getChannelPriceList error: " + e.toString());
        }
        if (itemPriceNotifier != null) {
            itemPriceNotifier.onError(-1000, "network error");
        }
    }

    /**
     * 获取所有存在的商品相关信息
     *
     * @return
     */
    public List<FNProductDetails> getSkuDetails() {
        // Returns a new list each time, so callers may change it without touching the catalog; its
        // order follows the HashMap values.
        if (priceSkuDetails == null || priceSkuDetails.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(priceSkuDetails.values());
    }

    /**
     * 商品相关信息叠加并更新到map中
     *
     * @param productDetailsList 渠道SKU列表
     */
    public void updateSkuDetails(List<FNProductDetails> productDetailsList) {
        // Merges rather than replaces. Entries from earlier queries remain unless a new product
        // has the same price string, in which case the newer one wins.
        if (productDetailsList == null || productDetailsList.isEmpty()) {
            return;
        }
        if (priceSkuDetails == null) {
            priceSkuDetails = new HashMap<>();
        }
        for (FNProductDetails productDetails : productDetailsList) {
            priceSkuDetails.put(productDetails.getPrice(), productDetails);
        }
    }

    /**
     * Ignores its argument and reads the result from FNOrderResult.getInstance(). A stored total
     * pAmt of 0 is taken as the first payment: the amount becomes the total and first-charge
     * events are reported; otherwise the amount is added. For example, totals go from 0 to 600
     * after a 600 payment, with the first-charge report, then to 900 after a 300 payment, without
     * it.
     */
    @Override
    public void onSuccess(FNOrderResult data) {
        FNLog.d(TAG, "onSuccess >> data:" + data + " 无应用");
        FNOrderResult orderResult = FNOrderResult.getInstance();
        FNLog.d(TAG, "onSuccess >> orderResult:" + orderResult);
        if (FNUserinfo.getInstance().pAmt == 0) {
            FNUserinfo.getInstance().pAmt = orderResult.info.AmountUsd;
            // 首冲上报事件
            FNSdk.onReportFirebase(EventHelp.getEventName("FirstCharge", "", "1", null));
            // 首冲上报分析埋点进度
            FNActInfo progressInfo = new FNActInfo("", "FirstCharge", "", "");
            progressInfo.setActivityRank(1);
            FNSdk.onActivityProgress(progressInfo);
            FNLog.i(TAG, "首冲上报: " + orderResult.info.AmountUsd);
        } else {
            FNUserinfo.getInstance().pAmt += orderResult.info.AmountUsd;
        }
        FNLog.i(TAG, "onSuccess >> 更新本地记录累计金额（分） pAmt:" + FNUserinfo.getInstance().pAmt);
        // The lifecycle broadcast comes before dismissing the dialog and before the caller's
        // callback, so listeners see the settlement first.
        FNLifecycleBroadcast.getInstance().onSettle(orderResult);
        dismissPayLoading();
        if (callback != null) {
            callback.onSuccess(orderResult);
        }
    }

    /**
     * Follows the same order as success: broadcast with the shared FNOrderResult instance, dismiss
     * the dialog, then forward to the stored callback if any.
     */
    @Override
    public void onCancel() {
        FNLog.d(TAG, "order Cancel");
        FNLifecycleBroadcast.getInstance().onPayCanceled(FNOrderResult.getInstance());
        dismissPayLoading();
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Forwards the channel's error code and message unchanged after the failure broadcast.
     */
    @Override
    public void onError(int errCode, String message) {
        FNLog.d(TAG, "order onError");
        FNLifecycleBroadcast.getInstance().onPayFail(FNOrderResult.getInstance());
        dismissPayLoading();
        if (callback != null) {
            callback.onError(errCode, message);
        }
    }
}
