/*
 * Application subclass that, after the base setup in super.onCreate, logs the app's signing
 * certificate digests as MD5, SHA-1 and SHA-256 through FNLog.
 */
package com.fensatec.bridge.browser;

import android.content.Context;

import com.fensatec.FNApplication;
import com.fensatec.common.algorithm.SignaturesUtil;
import com.fensatec.common.log.FNLog;

public class BrowserApplication extends FNApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FNLog.i("Signatures MD5: [" + SignaturesUtil.getMD5(this) + "]");
        FNLog.i("Signatures SHA1: [" + SignaturesUtil.getSHA1(this) + "]");
        FNLog.i("Signatures SHA256: [" + SignaturesUtil.getSHA256(this) + "]");
    }
}
