/*
 * Finds purchases Google Play still reports for one product type and sends each completed one to
 * the server as a payment success. The constructor registers with BillingClientManager,
 * onBillingSetupFinished queues the query, and onQueryPurchasesResponse filters the returned
 * purchases and posts one report per purchase. Results are only logged and recorded as purchase
 * steps; no caller is notified.
 */
package com.fensatec.googleplay.billing;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.fensatec.common.log.FNLog;
import com.fensatec.missions.FNDataMissions;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNMissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询未发货订单商品信息
 */
public class QueryPurchase implements PurchasesResponseListener, BillingStateObserver {
    private static final String TAG = "QueryPurchase";
    private final String productType;
    private final BillingError billingError = new BillingError();

    /**
     * 可自定义查询的商品类型
     */
    public QueryPurchase(String productType) {
        this.productType = productType;
        // Registration alone starts the work, so callers create an instance and keep no reference.
        BillingClientManager.addBillingClientStateObserver(this);
    }

    public String getProductType() {
        return productType;
    }

    /**
     * 建立连接成功后触发商品查询
     */
    @Override
    public void onBillingSetupFinished() {
        FNLog.d(TAG, "onBillingSetupFinished");
        // The manager reads the type through getProductType when it runs the query.
        BillingClientManager.addQueryPurchase(this);
    }

    /**
     * 补单内容回调触发函数
     * @param billingResult 找回商品结果
     * @param list 商品信息详情list
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        FNLog.d(TAG, "onQueryPurchasesResponse >> ResponseCode:" +
                billingResult.getResponseCode() + " DebugMessage:" + billingResult.getDebugMessage() + " productType:" + productType);

        // 补单流程开始
        FNDataMissions.addPurchaseStepMission(41, "", 1);

        // Step 41 above is recorded even when the query fails; a failed query stops here with only
        // a log.
        billingError.Init(billingResult);
        if (billingError.hasError()) {
            // 补单查询失败
            FNLog.d(TAG, "onProductDetailsResponse >> "  + "Code:" + billingError.getCode() +
                    " ErrorMsg:" + billingError.getErrorMsg());
            return;
        }

        FNLog.d(TAG, "onQueryPurchasesResponse >> list:" + list);

        // With nothing owned the run ends before the count step is recorded.
        if (list.isEmpty()) {
            FNLog.d(TAG, "onQueryPurchasesResponse >> list is null or empty:" + productType);
            return;
        }

        // 补单数量
        FNDataMissions.addPurchaseStepMission(42, String.valueOf(list.size()), 1);

        for (int i = 0; i < list.size(); i++) {
            Purchase purchase = list.get(i);
            // 补单订单号
            FNDataMissions.addPurchaseStepMission(43, purchase.getOrderId(), 1);
            // Purchases not yet in PURCHASED state, such as pending ones, are skipped.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                FNLog.d(TAG, "onQueryPurchasesResponse >> purchase state is not PURCHASED:" +
                        purchase.getPurchaseState() + "," + productType.toString());
                continue;
            }

            // 已确认的订阅无需补单
            if ("subs".equals(productType) && purchase.isAcknowledged()) {
                FNLog.d(TAG, "onQueryPurchasesResponse >> purchase is acknowledged, already consume:"
                        + purchase.getOrderId());
                continue;
            }

            // In-app purchases are sent whether or not they are acknowledged; only acknowledged
            // subscriptions are skipped above.
            FNLog.d(TAG, "onQueryPurchasesResponse >> purchase:" + purchase);

            Map<String, String> data = new HashMap<>();

            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            // fn_orderid comes from the purchase's account identifiers and is left out when none
            // are set.
            if (accountIdentifiers != null) {
                data.put("fn_orderid", accountIdentifiers.getObfuscatedProfileId());
            }
            // No SDK product id is available here, so pid is sent empty and only the purchase's
            // first store product id is used.
            data.put("pid", "");
            data.put("store_pid", purchase.getProducts().get(0));
            data.put("productType", productType);
            data.put("receipt", purchase.getOriginalJson());
            data.put("signature", purchase.getSignature());

            FNDataMissions.addPurchaseStepMission(44, purchase.getProducts().get(0), 1);
            // Each purchase gets its own server request, and the handler keeps that purchase to
            // log and record its own result.
            FNMissions.addPaySuccessMission(data, new FNLoginHandler() {
                @Override
                public void onLoginResult(int ret, String s) {
                    // 补单结果处理
                    FNLog.d(TAG, "addPaySuccessMission >> ret = " + ret + " msg = " + s);
                    // ret 0 is recorded as success; any other value is recorded with step value 0.
                    if (ret == 0) {
                        // 补单成功
                        FNLog.i(TAG, "支付补单成功 " + purchase.getOriginalJson());
                        FNDataMissions.addPurchaseStepMission(45, purchase.getOrderId(), 1);
                    } else {
                        FNLog.e(TAG, "支付补单 fail callback:" + purchase.getOriginalJson());
                        FNDataMissions.addPurchaseStepMission(45, purchase.getOrderId(), 0);
                    }
                }
            });
        }
    }
}
