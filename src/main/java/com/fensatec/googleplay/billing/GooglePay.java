/*
 * Runs one Google Play purchase for the SDK's payment layer, from order creation to the caller's
 * callback. Pay stores the order and callback, replays owned purchases of the same type through
 * QueryPurchase, and registers with BillingClientManager. When the manager calls back, the order
 * is created on the SDK server, the matching store product details are fetched, and the instance
 * is handed over as the purchase-result observer. The store result is verified by the server and
 * reported through fireCallback, which updates the shared FNOrderResult before notifying the
 * caller. Fields carry one order's state between these asynchronous steps.
 */
package com.fensatec.googleplay.billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.fensatec.FNContext;
import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.missions.FNDataMissions;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNItemPriceNotifier;
import com.fensatec.protocol.IFNPayment;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResp;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.purchase.IFNChannelPurchase;
import com.fensatec.purchase.PayStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePay implements BillingFlow, BillingStateObserver, QueryProductDetailListener,
        IFNChannelPurchase, IFNPayment {

    private static final String TAG = "GooglePay";

    /**
     * Set by Pay and read by every later step, which assume it is non-null.
     */
    private FNOrderInfo orderInfo;
    private IFNCallback<FNOrderResult> callback;

    /**
     * Stays null until onProductDetailsResponse matches a product; getProductDetails,
     * onPurchasesUpdated and onPaySuc dereference it.
     */
    private ProductDetails productDetailInfo;

    /**
     * Server order id from the order-creation response, later sent as fn_orderid in the fail and
     * success reports.
     */
    private String orderId;
    /**
     * Holds the code and message of the latest store or server result; fireCallback reports
     * whatever it last held.
     */
    private final BillingError billingError = new BillingError();
    /**
     * Set only when the order response carries a store pid; otherwise it keeps its previous value,
     * null on a new instance.
     */
    private List<String> productIdList;
    @Override
    public IFNChannelPurchase getNewInstance() {
        // Each order gets a fresh instance because the fields hold a single order's state.
        return new GooglePay();
    }

    /**
     * 执行补单操作
     */
    public static void supplement() {
        FNLog.d(TAG, "Google Pay supplement");
        FNDataMissions.addPurchaseStepMission(40, "", 1);
        // Each QueryPurchase registers itself in its constructor, so no reference is kept; in-app
        // and subscription purchases are both rechecked.
        new QueryPurchase("inapp");
        new QueryPurchase("subs");
    }

    @Override
    public void Pay(int pt, FNOrderInfo orderInfo, IFNCallback<FNOrderResult> callback) {
        this.orderInfo = orderInfo;
        this.callback = callback;

        // 先对当前商品类型执行一次补单查询
        new QueryPurchase(getProductType());
        // BillingClientManager later calls onBillingSetupFinished, which starts order(), so
        // orderInfo and callback must be set before this line.
        BillingClientManager.addBillingClientStateObserver(this);
    }

    private void fireCallback(PayStatus payStatus) {
        FNLog.d(TAG, "fireCallback: " + payStatus);
        // The shared FNOrderResult changes before the null check, so the order state is updated
        // even without a caller callback.
        if (payStatus == PayStatus.SUCCESS) {
            FNOrderResult.getInstance().onOrderSuccess();
            if (null == callback) {
                return;
            }
            callback.onSuccess(FNOrderResult.getInstance());
        } else {
            FNOrderResult.getInstance().onOrderFailed();
            if (null == callback) {
                return;
            }
            // The message is "code,message", e.g. code 6 with message "Error" gives "6,Error".
            callback.onError(billingError.getCode(), billingError.getCode() + "," + billingError.getErrorMsg());
        }
    }

    @Override
    public void onBillingSetupFinished() {
        FNLog.d(TAG, "onBillingSetupFinished: ");
        // 拉起sdk下单前接口
        order();
    }

    /**
     * 拉起sdk下单前接口
     */
    private void order() {
        FNLog.d(TAG, "order >> " + "orderInfo:" + orderInfo);
        // The pay type 11 here matches the "pt" value sent to the server below.
        FNOrderResult.getInstance().onOrderStart(orderInfo, 11);
        // 开始支付
        FNDataMissions.addPurchaseStepMission(10, orderInfo.Pid, 1);

        // Sent as purchaseType: 1 for subscriptions, 0 for any other type.
        int isAutoRenewing = 0;
        if ("subs".equals(orderInfo.getProductType())) {
            isAutoRenewing = 1;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("pid", orderInfo.Pid);
        // store_pid is sent only when set locally; the server response may supply one instead.
        if (!TextUtils.isEmpty(orderInfo.StorePid)) {
            params.put("store_pid", orderInfo.StorePid);
        }
        params.put("price", String.valueOf(orderInfo.Amount));
        params.put("title", orderInfo.Title);
        params.put("desc", orderInfo.Desc);
        params.put("params", orderInfo.Params);
        params.put("notiUrl", orderInfo.getNotifyUrl());
        params.put("billVer", "7.1.1");
        params.put("pt", String.valueOf(11));
        params.put("purchaseType", String.valueOf(isAutoRenewing));

        FNMissions.addPayOrderMission(params, new IFNSysCallback<FNOrderResp>() {
            @Override
            public void onSuccess(FNOrderResp resp) {
                // 下单成功
                FNDataMissions.addPurchaseStepMission(11, orderInfo.Pid, 1);
                FNLog.d(TAG, "onSuccess: " + resp.toString());
                orderId = resp.getOrderId();
                FNOrderResult.getInstance().onOrderCreated(orderId);
                // A store pid from the server replaces the local one on both the shared result and
                // orderInfo, and becomes the only id in the detail query.
                if (!TextUtils.isEmpty(resp.getStorePid())) {
                    FNLog.d(TAG, "onSuccess: " + resp.getStorePid());
                    FNOrderResult.getInstance().info.StorePid = resp.getStorePid();
                    orderInfo.StorePid = resp.getStorePid();
                    productIdList = new ArrayList<>();
                    productIdList.add(orderInfo.StorePid);
                }
                // 查询订单相关的商品型信息
                BillingClientManager.addQueryProductDetail(GooglePay.this);
            }

            @Override
            public void onError(int i, String s) {
                // 下单失败
                FNDataMissions.addPurchaseStepMission(11, orderInfo.Pid, 0);
                // 回调服务端的错误码
                billingError.setErrs(i, s);
                // 拉起sdk失败 - 弹支付失败框
                fireCallback(PayStatus.PAY_FAILED);
            }
        });
    }

    @Override
    public ProductDetails getProductDetails() {
        FNLog.d(TAG, "getProductDetails >> " + "productDetailInfo:" + productDetailInfo.toString());
        return productDetailInfo;
    }

    /**
     * 商品信息查询结果回调触发函数
     *
     * @param billingResult       result
     * @param productDetailsList  list
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        FNLog.d(TAG, "onProductDetailsResponse: " + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());

        // Recorded first so a failure below reports this response's code and message.
        billingError.Init(billingResult);
        if (billingError.hasError()) {
            // 商品查询失败 - 弹支付失败框
            FNLog.d(TAG, "onProductDetailsResponse: " + billingError.getCode() + "," + billingError.getErrorMsg());
            fireCallback(PayStatus.PAY_FAILED);
            // 调用起支付接口失败
            FNDataMissions.addPurchaseStepMission(13, orderInfo.Pid, 0);
            return;
        }

        // Cleared so a match from an earlier response is never reused; the first detail whose id
        // equals orderInfo.StorePid is taken.
        productDetailInfo = null;
        for (ProductDetails productDetails : productDetailsList) {
            if (productDetails.getProductId().equals(orderInfo.StorePid)) {
                productDetailInfo = productDetails;
                break;
            }
        }

        // Reached when the store returns details only for other ids; billingError then still holds
        // this response's non-error code, which fireCallback reports.
        if (productDetailInfo == null) {
            //商品查询失败 - 弹支付失败框
            FNLog.d(TAG, "onProductDetailsResponse: " + billingError.getCode() + "," + billingError.getErrorMsg());
            fireCallback(PayStatus.PAY_FAILED);
            // 调用起支付接口失败
            FNDataMissions.addPurchaseStepMission(13, orderInfo.Pid, 0);
            return;
        }

        // 商品信息获取成功，调用起支付接口成功
        FNDataMissions.addPurchaseStepMission(13, orderInfo.Pid, 1);
        // 查询成功 - 开始支付流程
        BillingClientManager.addPayResultObserver(this);
    }

    /**
     * 支付结果回调触发函数
     *
     * @param billingResult result
     * @param list          list
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        FNLog.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());

        final int responseCode = billingResult.getResponseCode();
        billingError.Init(billingResult);
        if (responseCode != BillingResponseCode.OK) {
            // An owned item is replayed through QueryPurchase, yet this attempt still reports
            // failure below.
            if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
                FNLog.w(TAG, "BillingResponseCode.ITEM_ALREADY_OWNED");
                // 如果是商品已经购买，补单
                new QueryPurchase(productDetailInfo.getProductType());
            }
            // 支付结果 - 失败
            FNDataMissions.addPurchaseStepMission(20, orderInfo.Pid, 0);
            FNLog.e(TAG, "BillingResponseCode:" + responseCode);

            // The failure report carries the store's code and debug message with the order
            // identifiers.
            Map<String, String> params = new HashMap<>();
            params.put("fn_orderid", orderId);
            params.put("store_pid", orderInfo.StorePid);
            params.put("pid", orderInfo.Pid);
            params.put("param", orderInfo.Params);
            params.put("productType", productDetailInfo.getProductType());
            params.put("code", billingResult.getResponseCode() + "");
            params.put("msg", billingResult.getDebugMessage());
            FNMissions.addPayFailMission(params);
            fireCallback(PayStatus.PAY_FAILED);

            if (responseCode == BillingResponseCode.USER_CANCELED) {
                // 用户取消支付后延迟8秒再补单确认一次
                FNLog.i(TAG, "针对玩家取消支付状态码，延迟8秒后调用补单再次确认");
                // The recheck runs after the failure was already reported, so a purchase found
                // then is sent to the server by QueryPurchase, not through this callback.
                FNContext.getInstance().getUiThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new QueryPurchase(productDetailInfo.getProductType());
                    }
                }, 8000);
            }
            return;
        }

        // 支付结果 - 成功
        FNDataMissions.addPurchaseStepMission(20, orderInfo.Pid, 1);
        FNLog.d(TAG, "BillingResponseCode.OK");
        onPaySuc(list);
    }

    public void onPaySuc(List<Purchase> purchases) {
        // google支付成功
        FNDataMissions.addPurchaseStepMission(25, orderInfo.Pid, 1);
        // An OK result without purchases counts as failure; billingError then holds the OK code
        // set in onPurchasesUpdated.
        if (purchases == null || purchases.isEmpty()) {
            //上报支付失败
            fireCallback(PayStatus.PAY_FAILED);
            return;
        }
        FNLog.d(TAG, "onPaySuc: " + purchases);
        // Only the first purchase is verified; its signature and original JSON go to the server as
        // signature and receipt.
        Purchase purchase = purchases.get(0);
        FNLog.d(TAG, "onPaySuc purchase: " + purchase.toString());
        Map<String, String> params = new HashMap<>();
        params.put("fn_orderid", orderId);
        params.put("signature", purchase.getSignature());
        params.put("receipt", purchase.getOriginalJson());
        params.put("store_pid", orderInfo.StorePid);
        params.put("pid", orderInfo.Pid);
        params.put("productType", productDetailInfo.getProductType());
        FNLog.d(TAG, "onPaySuc params = " + params);
        FNMissions.addPaySuccessMission(params, new FNLoginHandler() {
            @Override
            public void onLoginResult(int ret, String msg) {
                // Only ret 0 counts as success; other values report failure without updating
                // billingError, so the caller gets the code stored last.
                FNLog.d(TAG, "ret = " + ret + " msg = " + msg);
                // 支付成功逻辑
                if (ret == 0) {
                    // 上报服务端验证成功
                    FNDataMissions.addPurchaseStepMission(26, orderInfo.Pid, 1);
                    FNLog.d(TAG, "支付成功,fn_orderid=" + orderId);
                    fireCallback(PayStatus.SUCCESS);
                } else {
                    // 上报服务端验证失败
                    FNDataMissions.addPurchaseStepMission(26, orderInfo.Pid, 0);
                    FNLog.d(TAG, "支付失败 fire callback");
                    fireCallback(PayStatus.PAY_FAILED);
                }
            }
        });
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public List<String> getProductIdList() {
        return productIdList;
    }

    @Override
    public String getProductType() {
        // Any other value, including null, maps to "inapp".
        if ("subs".equals(orderInfo.getProductType())) {
            return "subs";
        } else {
            return "inapp";
        }
    }

    /**
     * 商店价格查询：交给 QueryProductDetail，结果为商品 id 到格式化价格
     */
    @Override
    public void getPriceList(List<String> productIdList, FNItemPriceNotifier notifier) {
        // 商店不接受空的查询（未配置的 id 为 null）：没有可查的 id 时直接回空结果
        List<String> storeIdList = new ArrayList<>();
        // Nulls are dropped, e.g. ["a", null, "b"] becomes ["a", "b"]; a null or all-null list
        // returns an empty map and empty currency with no store query.
        if (productIdList != null) {
            for (String productId : productIdList) {
                if (productId != null) {
                    storeIdList.add(productId);
                }
            }
        }
        if (storeIdList.isEmpty()) {
            FNLog.w(TAG, "getPriceList >> no product id:" + productIdList);
            notifier.onResult(new HashMap<String, String>(), "");
            return;
        }
        // QueryProductDetail registers itself and reports straight to notifier.
        new QueryProductDetail(storeIdList, notifier);
    }
}
