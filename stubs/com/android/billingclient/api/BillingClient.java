/* Stand-in for Google Play Billing's BillingClient (com.android.billingclient): connects at once, knows every product id (priced by ProductDetails), never charges: a purchase flow ends in USER_CANCELED. A test in this package may deliver a purchase through `listener` and keep it in `heldPurchases`. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    private static final String TAG = "BillingClient";
    /** How long the stand-in's purchase sheet stays open before the user closes it. */
    private static final long PURCHASE_SHEET_MILLIS = 1000;

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * The store's side of the purchases-updated channel of the last built client: it forwards to
     * the app's listener. A purchase flow's answer goes through it; a test in this package can
     * deliver a purchase through it too, which replaces the pending user-cancel.
     */
    static volatile PurchasesUpdatedListener listener;
    /** Purchases the store holds for this account (none unless something was delivered). */
    static final List<Purchase> heldPurchases = new CopyOnWriteArrayList<>();
    /** The flow launched last, for a test that delivers its purchase. */
    static volatile BillingFlowParams lastFlowParams;
    /** The user's answer to the open purchase sheet, while one is pending. */
    private static volatile Runnable pendingFlowAnswer;
    /** Product id -> product type, for every product the store has answered details for. */
    private static final Map<String, String> catalog = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(final PurchasesUpdatedListener appListener) {
        listener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                pendingFlowAnswer = null;
                appListener.onPurchasesUpdated(billingResult, purchases);
            }
        };
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener purchasesUpdatedListener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (purchasesUpdatedListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(purchasesUpdatedListener);
        }
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        if (connectionState == ConnectionState.CONNECTED) {
            postSetupFinished(stateListener, result(BillingResponseCode.OK, "Client is already connected."));
            return;
        }
        if (connectionState == ConnectionState.CONNECTING) {
            postSetupFinished(stateListener, result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client is already in the process of connecting to billing service."));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        Log.d(TAG, "startConnection >> connecting");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionState = ConnectionState.CONNECTED;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        if (!isReady()) {
            postProductDetails(responseListener, notConnected(), new ArrayList<ProductDetails>());
            return;
        }
        List<ProductDetails> detailsList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            // the store sells only products whose id carries a price
            if (ProductDetails.priceOf(product.productId) == null) {
                continue;
            }
            catalog.put(product.productId, product.productType);
            detailsList.add(new ProductDetails(product.productId, product.productType));
        }
        Log.d(TAG, "queryProductDetailsAsync >> " + detailsList);
        postProductDetails(responseListener, result(BillingResponseCode.OK, ""), detailsList);
    }

    /** Opens the purchase sheet; the user closes it without paying (USER_CANCELED, no purchases). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return notConnected();
        }
        if (activity == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Activity is null.");
        }
        lastFlowParams = params;
        Log.d(TAG, "launchBillingFlow >> " + params.productDetailsParamsList.get(0).productDetails
                + " profile:" + params.obfuscatedProfileId);
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (pendingFlowAnswer != this) {
                    return; // answered already (a purchase was delivered)
                }
                Log.d(TAG, "purchase sheet closed by the user");
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
            }
        };
        pendingFlowAnswer = answer;
        mainHandler.postDelayed(answer, PURCHASE_SHEET_MILLIS);
        return result(BillingResponseCode.OK, "");
    }

    /** Answers the held purchases of the asked type (a product never looked up counts as inapp). */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final BillingResult billingResult;
        final List<Purchase> purchases = new ArrayList<>();
        if (!isReady()) {
            billingResult = notConnected();
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            for (Purchase purchase : heldPurchases) {
                List<String> products = purchase.getProducts();
                String type = products.isEmpty() ? null : catalog.get(products.get(0));
                if (params.productType.equals(type == null ? ProductType.INAPP : type)) {
                    purchases.add(purchase);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(billingResult, Collections.unmodifiableList(purchases));
            }
        });
    }

    private void postSetupFinished(final BillingClientStateListener stateListener, final BillingResult billingResult) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(billingResult);
            }
        });
    }

    private void postProductDetails(final ProductDetailsResponseListener responseListener,
                                    final BillingResult billingResult, final List<ProductDetails> detailsList) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(billingResult, detailsList);
            }
        });
    }

    private static BillingResult notConnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
