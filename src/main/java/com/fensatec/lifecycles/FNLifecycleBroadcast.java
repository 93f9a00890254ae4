/*
 * Fans application, activity and game events out to plugin providers that are loaded by
 * reflection, so callers never reference a plugin directly. init must run first, because until
 * then the provider list is empty and every broadcast does nothing. Most methods loop over the
 * providers in PROVIDER_CLASSES order, while activity results go straight to the share,
 * screen-recorder and Facebook handlers instead. While the main activity is resumed, a
 * self-reposting timer on the UI thread reports online time every minute, and pausing the main
 * activity cancels it.
 */
package com.fensatec.lifecycles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.liboversea.facebook.FNFacebook;
import com.fensatec.missions.FNMissions;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.record.FNScreenRecorder;
import com.fensatec.sdk.overseas.fay.FayDeckManager;
import com.fensatec.share.FNShareManager;
import com.fensatec.user.FNUserinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 把应用、Activity 与业务事件分发给每个插件（BaseAnalysisProvider）。插件在应用启动时按类名构造一次。
 */
public class FNLifecycleBroadcast {
    private static final String TAG = "FNLifecycleBroadcast";
    /**
     * 在线时长上报周期（秒）
     */
    private static final int ONLINE_PERIOD_SECONDS = 60;
    /**
     * Classes are looked up by name, so a plugin missing from the build is skipped by init. Each
     * class needs a public constructor taking FNContext and must be a BaseAnalysisProvider, or it
     * is skipped as well.
     */
    private static final String[] PROVIDER_CLASSES = {
            "com.fensatec.libace.AceProvider",
            "com.fensatec.libadjust.FNAdjustProvider",
            "com.fensatec.libadmob.FNAdMobProvider",
            "com.fensatec.libfirebase.FNFirebaseProvider",
            "com.fensatec.libfloatwindow.FloatWindowProvider",
    };
    private static final FNLifecycleBroadcast INSTANCE = new FNLifecycleBroadcast();

    private final List<BaseAnalysisProvider> providers = new ArrayList<>();
    private final Runnable onlineTimer = new Runnable() {
        @Override
        public void run() {
            // One tick reports a full period, and only then is the next tick posted. The chain
            // keeps running until removeCallbacks stops it, and the first report comes 60 seconds
            // after resume, not immediately.
            onReportOnlineTime(ONLINE_PERIOD_SECONDS);
            FNContext.getInstance().getUiThreadHandler().postDelayed(this, ONLINE_PERIOD_SECONDS * 1000L);
        }
    };

    public static FNLifecycleBroadcast getInstance() {
        return INSTANCE;
    }

    /**
     * 构造所有插件（每个只构造一次），并通知应用创建
     */
    public void init(FNContext context) {
        // Repeated init calls do nothing once any provider has loaded. If every class failed to
        // load, the list stays empty and a later call retries all of them.
        if (!providers.isEmpty()) {
            return;
        }
        for (String className : PROVIDER_CLASSES) {
            try {
                providers.add((BaseAnalysisProvider) Class.forName(className)
                        .getConstructor(FNContext.class).newInstance(context));
            } catch (Throwable e) {
                FNLog.e(TAG, "provider not loaded: " + className + " " + e);
            }
        }
        // The create notification is sent only after every loadable provider has been constructed,
        // in list order.
        for (BaseAnalysisProvider provider : providers) {
            provider.onLifecycleApplicationCreate();
        }
    }

    public void onActivityAttach(Context context, boolean isMain) {
        FNLog.d(TAG, "onActivityAttach >> isMain:" + isMain);
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState, boolean isMain) {
        for (BaseAnalysisProvider provider : providers) {
            provider.onActivityCreate(activity, savedInstanceState, isMain);
        }
    }

    public void onActivityResume(Activity activity, boolean isMain) {
        for (BaseAnalysisProvider provider : providers) {
            provider.onActivityResume(activity, isMain);
        }
        if (isMain) {
            // Removing before posting keeps a single pending timer when resume is called twice
            // without a pause. Without it, two chains would each report every minute.
            FNContext.getInstance().getUiThreadHandler().removeCallbacks(onlineTimer);
            FNContext.getInstance().getUiThreadHandler().postDelayed(onlineTimer, ONLINE_PERIOD_SECONDS * 1000L);
        }
    }

    public void onActivityPause(Activity activity, boolean isMain) {
        for (BaseAnalysisProvider provider : providers) {
            provider.onActivityPause(activity, isMain);
        }
        if (isMain) {
            // Time in an unfinished period is not reported; the next resume restarts the full
            // 60-second wait.
            FNContext.getInstance().getUiThreadHandler().removeCallbacks(onlineTimer);
        }
    }

    public void onLifecycleActivityRestart() {
        FNLog.d(TAG, "onLifecycleActivityRestart");
    }

    public void onLifecycleActivityNewIntent(Intent intent) {
        // Providers receive the game activity held by FNContext rather than an activity passed in,
        // and isMain is passed as true.
        Activity activity = FNContext.getInstance().getGameActivity();
        for (BaseAnalysisProvider provider : providers) {
            provider.onActivityNewIntent(activity, intent, true);
        }
        if (ConfigHelp.isOverseasEnv()) {
            FayDeckManager.getInstance().onActivityNewIntent();
        }
    }

    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every handler receives every result with no filtering by request code here; FNFacebook's
        // manager ignores codes it does not own.
        FNShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        FNScreenRecorder.getInstance().onActivityResult(requestCode, resultCode, data);
        FNFacebook.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FNLog.d(TAG, "onRequestPermissionsResult >> requestCode:" + requestCode);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        FNLog.d(TAG, "onWindowFocusChanged >> hasFocus:" + hasFocus);
    }

    public void onActivityDispatchTouchEvent(Activity activity, MotionEvent event, boolean isMain) {
    }

    public void onTopResumedActivityChanged(boolean isTopResumedActivity, boolean isMain) {
        FNLog.d(TAG, "onTopResumedActivityChanged >> isTop:" + isTopResumedActivity + " isMain:" + isMain);
    }

    public void onDeviceActive() {
        for (BaseAnalysisProvider provider : providers) {
            provider.onDeviceActive();
        }
    }

    public void onRegistration() {
        for (BaseAnalysisProvider provider : providers) {
            provider.onRegistration();
        }
    }

    public void onPlayerLogin() {
        for (BaseAnalysisProvider provider : providers) {
            provider.onPlayerLogin();
        }
    }

    public void onCreateRole() {
        for (BaseAnalysisProvider provider : providers) {
            provider.onCreateRole();
        }
    }

    public void onPlayerLevelUp() {
        for (BaseAnalysisProvider provider : providers) {
            provider.onPlayerLevelUp();
        }
    }

    /**
     * 游戏 Activity 在前台时由在线计时器周期调用；仅在已登录时上报
     */
    public void onReportOnlineTime(int seconds) {
        // Periods that elapse while logged out are dropped, not saved, even though the timer keeps
        // ticking.
        if (!FNUserinfo.getInstance().isLogin()) {
            return;
        }
        // The server report goes out before the providers are told.
        FNMissions.addOnlineTimeMission(seconds);
        for (BaseAnalysisProvider provider : providers) {
            provider.onReportOnlineTime(seconds);
        }
    }

    public void onOrder(FNOrderResult orderResult) {
        for (BaseAnalysisProvider provider : providers) {
            provider.onOrder(orderResult);
        }
    }

    public void onSettle(FNOrderResult orderResult) {
        for (BaseAnalysisProvider provider : providers) {
            provider.onSettle(orderResult);
        }
    }

    public void onPayFail(FNOrderResult orderResult) {
        for (BaseAnalysisProvider provider : providers) {
            provider.onPayFail(orderResult);
        }
    }

    public void onPayCanceled(FNOrderResult orderResult) {
        for (BaseAnalysisProvider provider : providers) {
            provider.onPayCanceled(orderResult);
        }
    }

    public void onADRevenue(String currency, double revenue, String source, String network, String adUnitId) {
        for (BaseAnalysisProvider provider : providers) {
            provider.onADRevenue(currency, revenue, source, network, adUnitId);
        }
    }

    public boolean isReadyAd() {
        // Stops at the first provider that reports ready, so later providers are not asked. With
        // no providers loaded the answer is false.
        for (BaseAnalysisProvider provider : providers) {
            if (provider.isReadyAd()) {
                return true;
            }
        }
        return false;
    }

    public void onPreLoadRewardVideo() {
        for (BaseAnalysisProvider provider : providers) {
            provider.onPreLoadRewardVideo();
        }
    }

    public void onShowAd() {
        for (BaseAnalysisProvider provider : providers) {
            provider.onShowAd();
        }
    }
}
