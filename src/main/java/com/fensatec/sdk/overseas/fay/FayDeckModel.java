/*
 * Carries out the three payment actions of the contract model. fayIab pays directly through
 * FNPurchaseManager. fayWeb creates a server order and returns its pay URL. queryOrderStatus
 * checks that order's result. State moves through the FNOrderResult singleton: fayWeb records the
 * order id, and queryOrderStatus later sends that id back, so it only makes sense after an order
 * has been created.
 */
package com.fensatec.sdk.overseas.fay;

import android.app.Activity;

import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.callback.IMissionCallback;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.missions.FNMissions;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.purchase.FNPurchaseManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FayDeckModel implements FayDeckContract.Model {

    @Override
    public void fayIab(final FNOrderInfo orderInfo, final IFNCallback<FNOrderResult> payCallback) {
        FNPurchaseManager.getInstance().Pay(FayDeckManager.getInstance().getIabPType(), orderInfo, payCallback);
    }

    @Override
    public void fayWeb(Activity activity, final int pType, FNOrderInfo orderInfo, final IFNSysCallback<String> callback) {
        // Records the order and pType before the request, so FNOrderResult already holds them if
        // creation fails.
        FNOrderResult.getInstance().onOrderStart(orderInfo, pType);

        FNMissions.addCreatePurchaseOrderMission(activity, pType, orderInfo, null, new IFNSysCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // optString does not throw on a missing key. The pay URL is read from the
                // "fntype14" field.
                String mOrderId = json.optString("orderid");
                String mPayUrl = json.optString("fntype14");
                FNOrderResult.getInstance().onOrderCreated(mOrderId);
                callback.onSuccess(mPayUrl);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });

    }

    @Override
    public void queryOrderStatus(final IFNSysCallback<Void> callback) {
        String url = ConfigHelp.getSdkBaseUrl() + "/pay/order/query";
        Map<String, String> params = new HashMap<>();
        // The id stored by onOrderCreated in fayWeb.
        params.put("orderId", FNOrderResult.getInstance().orderid);
        FNMissions.addMission(url, params, new IMissionCallback() {
            @Override
            public void onSuccess(String data, JSONObject json) {
                // A missing status reads as 0. Only 2 counts as success; for example, status 1
                // gives onError(0, "fail").
                int status = json.optInt("status", 0);
                if (status != 2) {
                    callback.onError(0, "fail");
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Request failures pass the mission's own code and message through unchanged.
                callback.onError(code, msg);
            }
        });
    }
}
