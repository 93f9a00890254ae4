/*
 * Holds the SDK's shared runtime state in a lazily created singleton: the application context, a
 * main-thread Handler, a Handler on a background HandlerThread, and a weak reference to the game
 * activity. init must run first, since it creates the handlers, reads the two game-activity class
 * names from metadata and registers for activity callbacks; until then the getters return null.
 * Created, resumed and paused events are forwarded to FNLifecycleBroadcast together with whether
 * the activity is the game activity. Started, stopped and save-state events are ignored.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.fensatec.common.log.FNLog;
import com.fensatec.constants.MetaDataConstants;
import com.fensatec.lifecycles.FNLifecycleBroadcast;
import com.fensatec.util.FNUtils;

import java.lang.ref.WeakReference;

/**
 * SDK 运行环境：应用上下文、主线程与后台线程 Handler，以及 FN_MAIN_ACTIVITY 指定的游戏 Activity。
 * Activity 的生命周期通过 Application 回调跟踪，并以 isMain 转发给 FNLifecycleBroadcast。
 */
public class FNContext implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "FNContext";
    /** H5 宿主 Activity 的类名（浏览器版本的游戏 Activity），与 FN_MAIN_ACTIVITY 并列 */
    private static final String FN_H5_MAIN_ACTIVITY = "FN_H5_MAIN_ACTIVITY";
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile FNContext instance;

    public static String ANDROIDID = "";
    /**
     * Set by FNSdk.Init after the server init succeeds, and false before that.
     */
    public static boolean hasCustomerService = false;

    private Context applicationContext;
    private Handler uiThreadHandler;
    private Handler bgThreadHandler;
    /**
     * Weak so a destroyed game activity can be collected. It starts empty, so getGameActivity
     * returns null until the game activity is created.
     */
    private WeakReference<Activity> gameActivity = new WeakReference<>(null);
    /**
     * Empty until init reads the FN_MAIN_ACTIVITY metadata.
     */
    private String mainActivityName = "";
    private String h5MainActivityName = "";
    private String adSourceName = "";
    private String pushInfo = "";

    public static FNContext getInstance() {
        if (instance == null) {
            synchronized (FNContext.class) {
                if (instance == null) {
                    instance = new FNContext();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        applicationContext = application.getApplicationContext();
        uiThreadHandler = new Handler(Looper.getMainLooper());
        // Each call to init starts another thread and replaces both handlers.
        HandlerThread bgThread = new HandlerThread("fn-sdk-bg");
        bgThread.start();
        bgThreadHandler = new Handler(bgThread.getLooper());
        mainActivityName = FNUtils.getApplicationMetaData(MetaDataConstants.FN_MAIN_ACTIVITY);
        h5MainActivityName = FNUtils.getApplicationMetaData(FN_H5_MAIN_ACTIVITY);
        // Registered after both names are read, so the first onActivityCreated already compares
        // against them.
        application.registerActivityLifecycleCallbacks(this);
        FNLog.d(TAG, "init >> mainActivity:" + mainActivityName + " h5MainActivity:" + h5MainActivityName);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Activity getGameActivity() {
        return gameActivity.get();
    }

    public Handler getUiThreadHandler() {
        return uiThreadHandler;
    }

    public Handler getBgThreadHandler() {
        return bgThreadHandler;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public void setAdSourceName(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    /**
     * 是否为 FN_MAIN_ACTIVITY（或 H5 版本的 FN_H5_MAIN_ACTIVITY）指定的游戏 Activity
     */
    public boolean isMainActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        String name = activity.getClass().getName();
        // Full class names are compared for an exact match, so a subclass of the configured
        // activity has a different name and does not count as main.
        return name.equals(mainActivityName) || name.equals(h5MainActivityName);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        boolean isMain = isMainActivity(activity);
        if (isMain) {
            // Only a newly created game activity replaces the reference; creating any other
            // activity leaves it unchanged.
            gameActivity = new WeakReference<>(activity);
        }
        FNLifecycleBroadcast.getInstance().onActivityCreate(activity, savedInstanceState, isMain);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        FNLifecycleBroadcast.getInstance().onActivityResume(activity, isMainActivity(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        FNLifecycleBroadcast.getInstance().onActivityPause(activity, isMainActivity(activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity. Destroying another activity, or an older game activity instance
        // after a newer one was created, keeps the current reference.
        if (activity == gameActivity.get()) {
            gameActivity = new WeakReference<>(null);
        }
    }
}
