/*
 * Decides how a purchase is shown and then paid, and follows the payment when the app receives a
 * new intent. PayView stores the caller's callback and fetches bonus-tier info through FNMissions;
 * on success it updates FNPFeature and opens FayDeckActivity. In every other case directIab pays
 * through FNPurchaseManager with the platform's IAB ptype. fetchStatus only refreshes the
 * FNPFeature state. onActivityNewIntent uses the shared isListeningResume flag and mFayCallback to
 * choose its path: it either reports a delayed cancel, or asks the server through FayDeckModel and
 * then clears the flag. init must run first so that FNPurchaseViewManager sends its calls to this
 * singleton.
 */
package com.fensatec.sdk.overseas.fay;

import com.fensatec.FNContext;
import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.event.EventManager;
import com.fensatec.missions.FNMissions;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.purchase.FNPFeature;
import com.fensatec.purchase.FNPurchaseManager;
import com.fensatec.purchase.FNPurchaseViewManager;
import com.fensatec.purchase.IFNPurchaseView;
import com.fensatec.util.FNUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FayDeckManager implements IFNPurchaseView {
    //最短点击间隔时间2s
    public static final long CLICK_INTERVAL = 2000;
    private static final String TAG = FayDeckManager.class.getSimpleName();
    //是否在 new_intent 时主动查询订单状态
    public boolean isListeningResume = false;
    /**
     * 最后1次点击时间
     */
    public long lastClickTime = 0;
    /**
     * Stored by PayView and read by onActivityNewIntent, where null means there is nothing to
     * report.
     */
    private IFNCallback<FNOrderResult> mFayCallback;

    private FayDeckManager() {

    }

    public static FayDeckManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Until this runs, FNPurchaseViewManager has no view to send PayView, fetchStatus or
     * refreshData to.
     */
    public void init() {
        FNPurchaseViewManager.getInstance().registerPurchaseView(this);
    }

    public IFNCallback<FNOrderResult> getFayCallback() {
        return mFayCallback;
    }

    public void setFayCallback(IFNCallback<FNOrderResult> callback) {
        mFayCallback = callback;
    }

    /**
     * new_intent 事件
     */
    public void onActivityNewIntent() {
        // Without a server query, a return to the app is taken as a cancel. If no callback was
        // ever stored, nothing is reported.
        if (!isListeningResume) {
            if (mFayCallback == null) {
                return;
            }

            // 延迟1秒后按取消处理
            FNContext.getInstance().getUiThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FNOrderResult.getInstance().onOrderCanceled();
                    FayDeckActivity.onFayCancel(null);
                }
            }, 1000);
            return;
        }

        //主动向SDK Server查询
        new FayDeckModel().queryOrderStatus(new IFNSysCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                FNLog.d(TAG, "onActivityNewIntent >> queryOrderStatus onSuccess");
                FNOrderResult.getInstance().onOrderSuccess();
                FayDeckActivity.onFaySuccess(null, FNOrderResult.getInstance());
                isListeningResume = false;
            }

            @Override
            public void onError(int code, String msg) {
                FNLog.e(TAG, "onActivityNewIntent >> queryOrderStatus code: " + code + " msg:" + msg);
                FNOrderResult.getInstance().onOrderFailed();
                FayDeckActivity.onFayFailed(null, code, msg);
                isListeningResume = false;
            }
        });
    }

    @Override
    public void PayView(final FNOrderInfo orderInfo, final IFNCallback<FNOrderResult> payCallback) {
        FNLog.d(TAG, "PayView >> orderInfo: " + orderInfo);
        // If the feature is off or the product type is not "inapp", the order goes straight to
        // IAB, and mFayCallback keeps its old value.
        if (!FNPFeature.getInstance().isEnabled() || !"inapp".equals(orderInfo.getProductType())) {
            FNLog.w(TAG, "PayView not supported");
            directIab(orderInfo, payCallback);
            return;
        }
        // 传递回调
        mFayCallback = payCallback;
        if (orderInfo.getActStatus() == 0) {
            FNLog.w(TAG, "PayView ActStatus == NOT_ENABLED");
            directIab(orderInfo, payCallback);
            return;
        }
        // Every value is sent as a string, so numbers go through String.valueOf. For example, an
        // Amount of 4.99 becomes "4.99".
        Map<String, String> payInfo = new HashMap<>();
        payInfo.put("pid", orderInfo.Pid);
        payInfo.put("storePid", orderInfo.StorePid);
        payInfo.put("price", String.valueOf(orderInfo.Amount));
        payInfo.put("scene", orderInfo.getScene());
        payInfo.put("mode", String.valueOf(orderInfo.getMode()));
        payInfo.put("totalAmount", String.valueOf(orderInfo.getTotalAmount()));

        // A failed request turns the feature off with an empty JSON object and falls back to
        // direct IAB, so the purchase still goes ahead.
        FNMissions.addPayActInfoMission(payInfo, new IFNSysCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                FNLog.d(TAG, "PayView addPayActInfoMission >> onSuccess");
                FNPFeature.getInstance().setEnabled(true, json);
                FayDeckActivity.launch(orderInfo);
            }

            @Override
            public void onError(int code, String msg) {
                FNLog.e(TAG, "code: " + code + " msg:" + msg);
                FNPFeature.getInstance().setEnabled(false, new JSONObject());
                directIab(orderInfo, payCallback);
            }
        });
    }

    @Override
    public void fetchStatus() {
        FNLog.d(TAG, "fetchStatus");

        // A null pay map makes the same mission call serve only to refresh the FNPFeature state,
        // without starting a purchase.
        FNMissions.addPayActInfoMission(null, new IFNSysCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                FNLog.d(TAG, "onSuccess");
                FNPFeature.getInstance().setEnabled(true, json);
            }

            @Override
            public void onError(int code, String msg) {
                FNLog.e(TAG, "code: " + code + " msg:" + msg);
                FNPFeature.getInstance().setEnabled(false, new JSONObject());
            }
        });
    }

    @Override
    public void refreshData() {
        FNLog.d(TAG, "refreshData");
    }

    /**
     * 根据 FN_GAME_PLATFORM 获取 IAB 支付渠道 ptype
     */
    public int getIabPType() {
        // "Official" and "GP" both map to 11 and "OneStore" maps to 24. Any other value gives -1,
        // which directIab passes on unchanged.
        String gamePlatform = FNUtils.getApplicationMetaData("FN_GAME_PLATFORM");
        switch (gamePlatform) {
            case "Official":
            case "GP":
                return 11;
            case "OneStore":
                return 24;
            default:
                return -1;
        }
    }

    private void directIab(FNOrderInfo orderInfo, IFNCallback<FNOrderResult> payCallback) {
        FNLog.d(TAG, "directIab");
        int ptype = getInstance().getIabPType();
        // The skip event is logged with the same ptype before Pay is called, on every fallback
        // path.
        EventManager.getInstance().onFayEvent(Event.BONUS_ACT_VIEW_SKIP, ptype, orderInfo);
        FNPurchaseManager.getInstance().Pay(ptype, orderInfo, payCallback);
    }

    /**
     * Event names passed to EventManager. Of these, this file only sends BONUS_ACT_VIEW_SKIP.
     */
    public interface Event {
        /**
         * 奖励档位弹框展示
         */
        String BONUS_ACT_VIEW_SHOW = "bonus_act_view_show";
        /**
         * 奖励档位弹框跳过
         */
        String BONUS_ACT_VIEW_SKIP = "bonus_act_view_skip";

        /**
         * 奖励档位弹框选择档位
         */
        String BONUS_ACT_TYPE_SELECT = "bonus_act_type_select";

        /**
         * 奖励档位弹框确认购买
         */
        String BONUS_ACT_TYPE_CONFIRM = "bonus_act_type_confirm";
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, which creates the
     * single instance lazily.
     */
    private static class SingletonHolder {
        private static final FayDeckManager INSTANCE = new FayDeckManager();
    }
}
