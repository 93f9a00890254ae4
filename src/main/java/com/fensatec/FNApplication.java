/*
 * Boots the SDK when the process starts. The application context is kept in a static field and
 * FNContext is initialised. Payment, store price lookup, sharing and the Adjust device-id handler
 * are then registered. FNLifecycleBroadcast is initialised last with the same FNContext. The deck
 * manager starts only when ConfigHelp reports an overseas environment.
 */
package com.fensatec;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fensatec.common.log.FNLog;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.googleplay.billing.GooglePay;
import com.fensatec.lifecycles.FNLifecycleBroadcast;
import com.fensatec.purchase.FNPurchaseManager;
import com.fensatec.sdk.overseas.fay.FayDeckManager;
import com.fensatec.share.FNShareController;
import com.fensatec.share.FNShareManager;
import com.fensatec.store.StoreManager;
import com.fensatec.util.device_id.FNDeviceIdManager;

/**
 * SDK 的 Application：初始化 FNContext，注册支付渠道、商店价格查询、分享与设备标识，再构造各插件。
 */
public class FNApplication extends Application {
    private static final String TAG = "FNApplication";
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stored here so getAppContext has a value before onCreate runs; onCreate then replaces it
        // with the application context.
        appContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Must run before FNLifecycleBroadcast.init at the end of this method, which receives this
        // same FNContext instance.
        FNContext.getInstance().init(this);
        // Google Play 支付渠道 11（每笔订单用 getNewInstance 的新实例），同时负责商店价格查询
        GooglePay googlePay = new GooglePay();
        FNPurchaseManager.getInstance().registerPurchaseChannel(11, googlePay);
        // The same GooglePay object serves as purchase channel 11 and as the store's price
        // handler.
        StoreManager.getInstance().setPayHandler(googlePay);
        FNShareManager.getInstance().registerShareController(new FNShareController());
        // The handler adds the Adjust id only when FNAdjustInfo already holds one. It calls Done
        // in both cases, so device-id collection goes on even when no Adjust id exists yet.
        FNDeviceIdManager.registerDeviceHandler(FNDeviceIdManager.AdjustId, callback -> {
            if (!TextUtils.isEmpty(FNAdjustInfo.adjustId)) {
                FNDeviceIdManager.getInstance().addDeviceId(FNDeviceIdManager.AdjustId, FNAdjustInfo.adjustId);
            }
            callback.Done();
        });
        if (ConfigHelp.isOverseasEnv()) {
            FayDeckManager.getInstance().init();
        }
        FNLifecycleBroadcast.getInstance().init(FNContext.getInstance());
        FNLog.d(TAG, "onCreate >> sdk initialised");
    }
}
