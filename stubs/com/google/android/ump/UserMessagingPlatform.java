/* Stand-in for Google UMP's UserMessagingPlatform (com.google.android.ump): the app's ConsentInformation and its consent form, which the user answers at once (REQUIRED -> OBTAINED). setConsentRequired(boolean) plays the user's region, setConsentFormAvailable(boolean) whether the app has a form published (without one the form fails and consent stays REQUIRED). */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class UserMessagingPlatform {
    private static final int ERROR_INTERNAL = 1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile ConsentInformation consentInformation;
    /** Whether the user's region needs consent (e.g. the EEA); false by default. */
    private static volatile boolean consentRequired;
    /** Whether the app has a consent form published; true by default. */
    private static volatile boolean consentFormAvailable = true;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            synchronized (UserMessagingPlatform.class) {
                if (consentInformation == null) {
                    consentInformation = new ConsentInformation();
                }
            }
        }
        return consentInformation;
    }

    /** Shows the form only when consent is REQUIRED; the user consents, then the form is dismissed. */
    public static void loadAndShowConsentFormIfRequired(final Activity activity,
                                                        final ConsentForm.OnConsentFormDismissedListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ConsentInformation info = getConsentInformation(activity);
                if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                    if (!info.isConsentFormAvailable()) {
                        listener.onConsentFormDismissed(new FormError(ERROR_INTERNAL, "No available form can be built."));
                        return;
                    }
                    info.onConsentGiven();
                }
                listener.onConsentFormDismissed(null);
            }
        });
    }

    /** Runner/test setting: whether consent info updates answer REQUIRED (true) or NOT_REQUIRED. */
    public static void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    /** Runner/test setting: whether the app has a consent form published. */
    public static void setConsentFormAvailable(boolean available) {
        consentFormAvailable = available;
    }

    static boolean isConsentFormPublished() {
        return consentFormAvailable;
    }

    /** A debug geography applies only to the test devices it lists; otherwise the region setting decides. */
    static boolean isConsentRequired(Context context, ConsentDebugSettings debugSettings) {
        if (debugSettings != null
                && debugSettings.debugGeography != ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                && debugSettings.testDeviceHashedIds.contains(hashedDeviceId(context))) {
            return debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        }
        return consentRequired;
    }

    /** This device's hashed id: the upper-case MD5 hex of the Android id ("emulator" when there is none). */
    private static String hashedDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            androidId = "emulator";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
