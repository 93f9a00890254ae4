/* Stand-in for Google UMP's ConsentInformation (com.google.android.ump): the app's consent status. An update answers NOT_REQUIRED, or REQUIRED when UserMessagingPlatform.setConsentRequired(true) or an EEA debug geography for this device says so. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The real ConsentInformation is an interface and also reports a privacy-options requirement
 * status; this class has neither.
 */
public final class ConsentInformation {
    private static final String TAG = "ConsentInformation";

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final int ERROR_INVALID_OPERATION = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int consentStatus = ConsentStatus.UNKNOWN;
    private volatile boolean consentFormAvailable;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(final Activity activity, final ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         final OnConsentInfoUpdateFailureListener failureListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    failureListener.onConsentInfoUpdateFailure(
                            new FormError(ERROR_INVALID_OPERATION, "The activity is null."));
                    return;
                }
                // Nothing is fetched here: the answer comes from local settings, where the real
                // SDK asks a consent server.
                boolean required = UserMessagingPlatform.isConsentRequired(activity, params.consentDebugSettings);
                if (required) {
                    if (consentStatus != ConsentStatus.OBTAINED) {
                        consentStatus = ConsentStatus.REQUIRED;
                    }
                    consentFormAvailable = UserMessagingPlatform.isConsentFormPublished();
                } else {
                    consentStatus = ConsentStatus.NOT_REQUIRED;
                    consentFormAvailable = false;
                }
                Log.d(TAG, "requestConsentInfoUpdate >> consentStatus:" + consentStatus);
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return consentFormAvailable;
    }

    public boolean canRequestAds() {
        int status = consentStatus;
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        consentFormAvailable = false;
    }

    /** The user answered the consent form. */
    void onConsentGiven() {
        // This package-private hook has no real counterpart; loadAndShowConsentFormIfRequired
        // calls it in place of showing a form.
        consentStatus = ConsentStatus.OBTAINED;
    }
}
