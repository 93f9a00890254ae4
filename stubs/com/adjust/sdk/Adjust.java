/* Stand-in for Adjust SDK v4's Adjust (com.adjust.sdk): keeps the config from onCreate, tracks the first session on the main looper (hands out a random hex adid, calls the session and attribution listeners) and keeps tracked events and ad revenues in lists readable with getTrackedEvents()/getTrackedAdRevenues(). */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    private static final String TAG = "Adjust";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The config Adjust was started with (null before onCreate). */
    static volatile AdjustConfig config;
    private static volatile String adid;
    private static volatile AdjustAttribution attribution;
    private static volatile boolean resumed;
    private static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();
    private static final List<AdjustAdRevenue> trackedAdRevenues = new CopyOnWriteArrayList<>();

    private Adjust() {
    }

    public static void onCreate(final AdjustConfig adjustConfig) {
        if (config != null) {
            Log.e(TAG, "Adjust already initialized");
            return;
        }
        if (adjustConfig == null || !adjustConfig.isValid()) {
            Log.e(TAG, "AdjustConfig not initialized correctly");
            return;
        }
        config = adjustConfig;
        Log.i(TAG, "Adjust started, environment:" + adjustConfig.environment);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                trackFirstSession(adjustConfig);
            }
        });
    }

    /** The first session's answer: the device's adid, then the session and attribution callbacks. */
    private static void trackFirstSession(AdjustConfig adjustConfig) {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        adid = hex.toString();
        attribution = new AdjustAttribution(adid);
        String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'Z", Locale.US).format(new Date());
        if (adjustConfig.onSessionTrackingSucceededListener != null) {
            adjustConfig.onSessionTrackingSucceededListener.onFinishedSessionTrackingSucceeded(
                    new AdjustSessionSuccess("Session tracked", timestamp, adid));
        }
        if (adjustConfig.onAttributionChangedListener != null) {
            adjustConfig.onAttributionChangedListener.onAttributionChanged(attribution);
        }
    }

    public static boolean isEnabled() {
        return config != null;
    }

    /** Null until the first session has been tracked after onCreate. */
    public static String getAdid() {
        return adid;
    }

    /** Null until the first session has been tracked after onCreate. */
    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        if (config == null || url == null) {
            return;
        }
        Log.d(TAG, "appWillOpenUrl >> deep link:" + url + " resumed:" + resumed);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "Adjust not initialized, event dropped");
            return;
        }
        if (event == null || !event.isValid()) {
            Log.e(TAG, "Event not initialized correctly, dropped");
            return;
        }
        trackedEvents.add(event);
        if (config.logLevel == LogLevel.VERBOSE) {
            Log.v(TAG, "Event tracked: " + event.getEventToken() + " " + event.getCallbackParameters());
        }
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        if (config == null) {
            Log.e(TAG, "Adjust not initialized, ad revenue dropped");
            return;
        }
        if (adRevenue == null || !adRevenue.isValid()) {
            Log.e(TAG, "Ad revenue not initialized correctly, dropped");
            return;
        }
        trackedAdRevenues.add(adRevenue);
        if (config.logLevel == LogLevel.VERBOSE) {
            Log.v(TAG, "Ad revenue tracked: " + adRevenue);
        }
    }

    /** Every event tracked so far, oldest first (for the runner and tests). */
    public static List<AdjustEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    /** Every ad revenue tracked so far, oldest first (for the runner and tests). */
    public static List<AdjustAdRevenue> getTrackedAdRevenues() {
        return Collections.unmodifiableList(new ArrayList<>(trackedAdRevenues));
    }
}
