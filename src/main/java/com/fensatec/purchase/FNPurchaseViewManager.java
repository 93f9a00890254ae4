/*
 * Fronts an optional purchase view registered from outside and kept in a static field. PayView
 * stores the caller's callback and hands the order to the view. With no view it falls back to
 * FNPurchaseManager.payNotView with itself as callback, so results return through its handlers to
 * the stored callback. fetchStatus and refreshData do nothing without a view.
 */
package com.fensatec.purchase;

import com.fensatec.callback.IFNCallback;
import com.fensatec.common.log.FNLog;

/**
 * 商城
 */
public class FNPurchaseViewManager implements IFNCallback<FNOrderResult>, IFNPurchaseView {

    private static final String TAG = FNPurchaseViewManager.class.getSimpleName();

    private FNPurchaseViewManager() {
    }

    /**
     * The holder class makes creation lazy and thread-safe through class initialization.
     */
    private static class SingletonHolder {
        private static final FNPurchaseViewManager INSTANCE = new FNPurchaseViewManager();
    }

    public static FNPurchaseViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static IFNPurchaseView purchaseView;
    private IFNCallback<FNOrderResult> mCallback = null;

    public void registerPurchaseView(IFNPurchaseView view) {
        FNLog.d(TAG, "registerPurchaseView");
        purchaseView = view;
    }

    /**
     * Passes FNOrderResult.getInstance() on, not the received argument.
     */
    @Override
    public void onSuccess(FNOrderResult data) {
        FNLog.d(TAG, "onSuccess");
        if (mCallback != null) {
            mCallback.onSuccess(FNOrderResult.getInstance());
        }
    }

    @Override
    public void onCancel() {
        FNLog.d(TAG, "onCancel");
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    @Override
    public void onError(int errCode, String message) {
        FNLog.d(TAG, "onError");
        if (mCallback != null) {
            mCallback.onError(errCode, message);
        }
    }


    @Override
    public void PayView(FNOrderInfo orderInfo, IFNCallback<FNOrderResult> payCallback) {
        this.mCallback = payCallback;
        if (purchaseView == null) {
            FNLog.w(TAG, "PayView not register");
            FNPurchaseManager.getInstance().payNotView(orderInfo, this);
            return;
        }
        FNLog.d(TAG, "PayView >> ");
        // A registered view receives the caller's callback directly, bypassing this manager's
        // handlers.
        purchaseView.PayView(orderInfo, payCallback);
    }

    @Override
    public void fetchStatus() {
        if (purchaseView == null) {
            return;
        }
        purchaseView.fetchStatus();
    }

    @Override
    public void refreshData() {
        if (purchaseView == null) {
            return;
        }
        purchaseView.refreshData();
    }
}
