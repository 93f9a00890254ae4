/*
 * Application class that runs FNCocosApplication's startup, then logs a debug line once the
 * application is created.
 */
package com.fensatec.th;

import android.util.Log;

import com.fensatec.bridge.cocos.FNCocosApplication;

public class MyApplication extends FNCocosApplication {
    private static final String TAG = MyApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "application onCreate");
    }

}
