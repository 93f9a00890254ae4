/*
 * Wraps one shared Google Play BillingClient and serializes three kinds of asynchronous billing
 * work on it: product-detail queries, purchase flows and purchase queries. Each kind has a current
 * entry and a first-in-first-out waiting list, and an add call either starts the work at once or
 * queues it. The matching notify method, driven by a billing callback, delivers the result to the
 * current entry, clears it, then starts the next queued one. Setup observers wait for the client
 * to connect, and the query and flow methods should run only after setup has been reported, since
 * they use billingClient directly. All state is static.
 */
package com.fensatec.googleplay.billing;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;
import com.fensatec.missions.FNDataMissions;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.user.FNUserinfo;

import java.util.ArrayList;
import java.util.List;

public class BillingClientManager {
    private final static String TAG = "BillingClientManager";

    /**
     * Created once by initBillingClient and reused afterwards; it stays null until then, and every
     * method that queries or launches a flow dereferences it.
     */
    private static BillingClient billingClient;

    private final static BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            FNLog.i(TAG, "onBillingSetupFinished");
            // Only an OK result releases the waiting setup observers; on any other code they
            // remain in the list until a later successful setup.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                FNLog.d(TAG, "BillingResponseCode.OK");
                notifyBillingClientStateObserver();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            FNLog.i(TAG, "onBillingServiceDisconnected");
            // Reconnection is scheduled one second later on the UI thread handler. The runnable
            // reconnects only if the client is still DISCONNECTED, so a connection already
            // restored in the meantime is left alone.
            FNContext.getInstance().getUiThreadHandler().postDelayed(retryConnectRunnable, 1000);
        }
    };

    /**
     * The client reports every purchase update here, and each one is treated as the result of the
     * current purchase flow.
     */
    private final static PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchaseList) -> {
        FNLog.i(TAG, "onPurchasesUpdated");
        notifyPayResultObserver(billingResult, purchaseList);
    };

    private final static ProductDetailsResponseListener productDetailsListener = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
            FNLog.d(TAG, "onProductDetailsResponse >> billingResult:"+billingResult+":"+billingResult.getDebugMessage() + " productDetailsList:" + productDetailsList+" size:"+productDetailsList.size());
            notifyQueryProductDetail(billingResult, productDetailsList);
        }
    };

    // 连接断开后重新连接
    private final static Runnable retryConnectRunnable = () -> {
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient.startConnection(stateListener);
        }
    };

    public static void initBillingClient() {
        if (billingClient != null) {
            FNLog.d(TAG, "initBillingClient >> billingClient is already init");
            return;
        }
        FNLog.d(TAG, "initBillingClient >>");
        // The client is bound to the game activity from FNContext and registers the purchase
        // listener, so purchase results arrive through notifyPayResultObserver. The billing
        // library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(FNContext.getInstance().getGameActivity())
                .setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        billingClient.startConnection(stateListener);
    }

    public static void queryProductDetailsAsync(QueryProductDetailListener listener) {
        FNLog.d(TAG, "queryProductDetailsAsync");
        List<String> productIdList = listener.getProductIdList();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // One query product is built per ID, all with the listener's single product type, so IDs
        // of mixed types cannot share one query.
        for (String productId : productIdList) {
            FNLog.d(TAG, "queryProductDetailsAsync productId:" + productId);
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(listener.getProductType())
                    .build();
            productList.add(product);
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                               productDetailsListener);
    }

    public static void launchBillingFlow(BillingFlow billingFlow) {
        // Step 15 is recorded for the Pid of the global FNOrderResult order before the flow
        // starts; the order ID carried by billingFlow is not used here.
        FNDataMissions.addPurchaseStepMission(15, FNOrderResult.getInstance().info.Pid, 1);
        //拉起Google pay
        ProductDetails productDetails = billingFlow.getProductDetails();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // A subscription needs an offer token, and the first offer in its list is always chosen.
        // For in-app products, or a subscription with no offer list, no token is set.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType()) &&
                productDetails.getSubscriptionOfferDetails() != null) {
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()
            );
        } else {
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        }
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList);

        // The user ID and the order ID are attached only when non-empty. They come back on the
        // resulting Purchase's account identifiers, which lets a result be matched to its user and
        // order.
        String fnUid = FNUserinfo.getInstance().FnUid;
        if (!TextUtils.isEmpty(fnUid)) {
            FNLog.d(TAG, "launchBillingFlow fnUid:"+fnUid);
            builder.setObfuscatedAccountId(fnUid);
        }
        String orderId = billingFlow.getOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            FNLog.d(TAG, "launchBillingFlow orderId:"+orderId);
            builder.setObfuscatedProfileId(orderId);
        }
        BillingFlowParams billingFlowParams = builder.build();
        // The launch result is only logged; the purchase outcome arrives later through
        // purchasesUpdatedListener.
        BillingResult result = billingClient.launchBillingFlow(FNContext.getInstance().getGameActivity(), billingFlowParams);
        FNLog.d(TAG, "launchBillingFlow result:" + result.getResponseCode()+" msg:"+result.getDebugMessage()+ " orderId:" + billingFlow.getOrderId());
    }

    /**
     * Queries owned purchases of the given product type; the response is routed through
     * notifyQueryPurchaseAsync to the current queued query.
     */
    public static void queryPurchaseAsync(QueryPurchase queryPurchase) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(queryPurchase.getProductType())
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                        notifyQueryPurchaseAsync(billingResult, purchaseList);
                    }
                }
        );
    }

    /**
     * BillingClient的初始化和初始化结果的监听.
     */
    final private static ArrayList<BillingStateObserver> mBillingStateObserverList = new ArrayList<>();

    /**
     * If the client is already connected, the observer is called synchronously and not stored.
     * Otherwise it is queued and initBillingClient is called, which returns early when a client
     * exists, so a second observer added during connection just waits in the list.
     */
    public static void addBillingClientStateObserver(BillingStateObserver billingClientObserver) {
        FNLog.d(TAG, "addBillingClientStateObserver");
        if (billingClient!=null && billingClient.isReady()){
            FNLog.d(TAG, "billingClient is already init");
            billingClientObserver.onBillingSetupFinished();
            return;
        }
        mBillingStateObserverList.add(billingClientObserver);
        initBillingClient();
    }

    private static void notifyBillingClientStateObserver() {
        FNLog.d(TAG, "notifyBillingClientStateObserver");

        for (BillingStateObserver stateObserver : mBillingStateObserverList) {
            stateObserver.onBillingSetupFinished();
        }

        // Clearing after the loop makes each observer fire at most once; observers added later
        // find the client ready and are called directly.
        mBillingStateObserverList.clear();
    }

    /**
     * 支付结果的监听.
     */
    final private static ArrayList<BillingFlow> payResultObserverList = new ArrayList<>();

    //当前的观察者
    private static BillingFlow currentPayResult = null;
    /**
     * Only one purchase flow runs at a time: with none active the flow launches immediately,
     * otherwise it waits in payResultObserverList. For example, adding A then B launches A, and B
     * launches only after A's purchase update has been delivered.
     */
    public static void addPayResultObserver(BillingFlow billingFlow) {
        FNLog.d(TAG, "addPayResultObserver");
        if (currentPayResult != null) {
            FNLog.d(TAG, "currentPayResult is not null");
            payResultObserverList.add(billingFlow);
        } else {
            FNLog.d(TAG, "addPayResultObserver >> launchBillingFlow");
            currentPayResult = billingFlow;
            launchBillingFlow(billingFlow);
        }
    }

    private static void notifyPayResultObserver(BillingResult billingResult, List<Purchase> list) {
        FNLog.d(TAG, "notifyPayResultObserver");
        // The update goes to the current flow, which is cleared first so that the next queued flow
        // can become current and launch.
        if (currentPayResult != null) {
            currentPayResult.onPurchasesUpdated(billingResult, list);
            currentPayResult = null;
        }

        if (!payResultObserverList.isEmpty()) {
            currentPayResult = payResultObserverList.get(0);
            payResultObserverList.remove(0);
            launchBillingFlow(currentPayResult);
        }
    }

    /**
     * 产品查询结果的监听.
     */
    final private static ArrayList<QueryProductDetailListener> mQueryProductDetailListenerList = new ArrayList<>();
    private static QueryProductDetailListener currentQueryProductDetailListener = null;

    /**
     * Product-detail queries run one at a time, in the same current-plus-queue way as purchase
     * flows.
     */
    public static void addQueryProductDetail(QueryProductDetailListener listener) {
        FNLog.d(TAG, "addQueryProductDetail");
        if (currentQueryProductDetailListener != null) {
            FNLog.d(TAG, "currentQueryProductDetail is not null");
            mQueryProductDetailListenerList.add(listener);
        } else {
            currentQueryProductDetailListener = listener;
            FNLog.d(TAG, "addQueryProductDetail: " + currentQueryProductDetailListener.toString());
            queryProductDetailsAsync(currentQueryProductDetailListener);
        }
    }

    private static void notifyQueryProductDetail(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        FNLog.d(TAG, "notifyQueryProductDetail:" + billingResult);
        // Step 12 is recorded with 0 when a response arrives with no current listener, and with 1
        // when the response is delivered.
        if (currentQueryProductDetailListener == null) {
            FNLog.d(TAG, "currentQueryProductDetail is null");
            FNDataMissions.addPurchaseStepMission(12, "", 0);
            return;
        } else {
            FNDataMissions.addPurchaseStepMission(12, "", 1);
        }
        currentQueryProductDetailListener.onProductDetailsResponse(billingResult, productDetailsList);
        currentQueryProductDetailListener = null;
        // After delivery, the next queued listener, if any, becomes current and its query starts,
        // so queued queries are answered in the order they were added.
        if (!mQueryProductDetailListenerList.isEmpty()) {
            FNLog.d(TAG, "notifyQueryProductDetail , 111");
            currentQueryProductDetailListener = mQueryProductDetailListenerList.get(0);
            mQueryProductDetailListenerList.remove(0);
            queryProductDetailsAsync(currentQueryProductDetailListener);
        }
    }

    /**
     * 已经支付的产品查询结果监听.
     */
    final private static ArrayList<QueryPurchase> mQueryPurchaseList = new ArrayList<>();
    private static QueryPurchase currentQueryPurchase = null;

    /**
     * Purchase queries follow the same one-at-a-time queue; a response that arrives with no
     * current query is only logged.
     */
    public static void addQueryPurchase(QueryPurchase queryPurchase) {
        FNLog.d(TAG, "addQueryPurchase");
        if (currentQueryPurchase != null) {
            FNLog.d(TAG, "currentQueryPurchase is not null");
            mQueryPurchaseList.add(queryPurchase);
        } else {
            currentQueryPurchase = queryPurchase;
            queryPurchaseAsync(currentQueryPurchase);
        }
    }

    private static void notifyQueryPurchaseAsync(BillingResult billingResult, List<Purchase> list) {
        FNLog.d(TAG, "notifyQueryPurchaseAsync billingResult:" + billingResult.toString());
        if (currentQueryPurchase == null) {
            FNLog.d(TAG, "currentQueryProductDetail is null");
            return;
        }
        currentQueryPurchase.onQueryPurchasesResponse(billingResult, list);
        currentQueryPurchase = null;
        if (!mQueryPurchaseList.isEmpty()) {
            FNLog.d(TAG, "notifyQueryPurchaseAsync next");
            currentQueryPurchase = mQueryPurchaseList.get(0);
            mQueryPurchaseList.remove(0);
            queryPurchaseAsync(currentQueryPurchase);
        }
    }
}
