/*
 * Holds the SDK page that is currently open (the float window panels register themselves while
 * alive), so SDK flows that need a foreground activity of their own can reach it.
 */
package com.fensatec.ui;

import com.fensatec.common.log.FNLog;
import com.fensatec.protocol.IFNActivity;

public class FNActivityManager {
    private static final String TAG = "FNActivityManager";

    private volatile IFNActivity mActivityHandler;

    private FNActivityManager() {
    }

    private static class SingletonHolder {
        private static final FNActivityManager INSTANCE = new FNActivityManager();
    }

    public static FNActivityManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setActivityHandler(IFNActivity handler) {
        FNLog.d(TAG, "setActivityHandler >> " + handler);
        mActivityHandler = handler;
    }

    public void emptyActivityHandler() {
        FNLog.d(TAG, "emptyActivityHandler");
        mActivityHandler = null;
    }

    /**
     * 当前登记的 SDK 页面，没有时为 null。
     */
    public IFNActivity getActivityHandler() {
        return mActivityHandler;
    }
}
