/* Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): initialisation (one adapter, answered on the main looper), the request configuration and the ad inspector (test devices only; no UI). */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.util.client.zzf;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static final String TAG = "MobileAds";
    private static final String ADAPTER_NAME = "com.google.android.gms.ads.MobileAds";
    private static final int INSPECTOR_NOT_IN_TEST_MODE = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /**
     * The context is ignored, and after one main-looper post the listener hears of a single
     * adapter that is always Ready, with a latency that is only that post's delay; the real SDK
     * starts its mediation adapters and reports each one's own state.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final long startedAt = SystemClock.uptimeMillis();
        Log.d(TAG, "initialize >>");
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                final int latency = (int) (SystemClock.uptimeMillis() - startedAt);
                final AdapterStatus status = new AdapterStatus() {
                    @Override
                    public String getDescription() {
                        return "Ready";
                    }

                    @Override
                    public int getLatency() {
                        return latency;
                    }
                };
                final Map<String, AdapterStatus> statusMap = Collections.singletonMap(ADAPTER_NAME, status);
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus() {
                        @Override
                        public Map<String, AdapterStatus> getAdapterStatusMap() {
                            return statusMap;
                        }
                    });
                }
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /** Opens only on a test device; the stand-in has no inspector UI, so it closes at once. */
    public static void openAdInspector(final Context context, final OnAdInspectorClosedListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (requestConfiguration.testDeviceIds.contains(zzf.zzy(context))) {
                    listener.onAdInspectorClosed(null);
                } else {
                    listener.onAdInspectorClosed(new AdInspectorError(INSPECTOR_NOT_IN_TEST_MODE,
                            "Ad inspector cannot be opened because the device is not in test mode.", AdError.DOMAIN));
                }
            }
        });
    }
}
