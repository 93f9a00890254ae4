/*
 * Holds the single OkHttpClient used by the request classes. It is built lazily with 10-second
 * connect and call timeouts and a RetryInterceptor allowing five attempts. A main-looper Handler
 * lets GetRequest and PostRequest deliver their callbacks on the UI thread.
 */
package com.fensatec.common.net.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 客户端
 */
public class FNClient {
    private static final String TAG = "FNClient";
    private OkHttpClient mOkHttpClient;
    private static FNClient mInstance;
    private static Handler mHandler;

    /**
     * Double-checked lazy singleton that locks on the class object.
     */
    public static FNClient getInstance() {
        if (mInstance == null) {
            synchronized (FNClient.class) {
                if (mInstance == null) {
                    mInstance = new FNClient();
                }
            }
        }
        return mInstance;
    }

    public synchronized OkHttpClient getClient() {
        // Built on the first call and reused, so all requests share one dispatcher, which
        // cancelTag in OkHttpUtil walks.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .callTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new RetryInterceptor(5))
                    .build();
        }
        return mOkHttpClient;
    }

    public void runOnUiThread(Runnable runnable) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(runnable);
    }
}
