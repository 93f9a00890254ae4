/*
 * Holds one process-wide Facebook CallbackManager, created when the class loads, and forwards
 * activity results into it. Login and share flows register their callbacks on
 * getCallbackManager(), and those callbacks only fire when the host activity's results are fed to
 * onActivityResult.
 */
package com.fensatec.liboversea.facebook;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.fensatec.common.log.FNLog;

/**
 * Facebook 登录（绑定）与分享共用的 CallbackManager；游戏 Activity 的结果经 FNLifecycleBroadcast 转到这里。
 */
public class FNFacebook {
    private static final String TAG = "FNFacebook";
    private static final CallbackManager CALLBACK_MANAGER = CallbackManager.Factory.create();

    public static CallbackManager getCallbackManager() {
        return CALLBACK_MANAGER;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager returns true only for request codes it handled, so unrelated results pass
        // through without a log line.
        if (CALLBACK_MANAGER.onActivityResult(requestCode, resultCode, data)) {
            FNLog.d(TAG, "onActivityResult >> requestCode:" + requestCode + " resultCode:" + resultCode);
        }
    }
}
