/* Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): an ad request; this device is a test device when its hashed id is in the request configuration's test ids. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.zzf;

public class AdRequest {
    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return MobileAds.getRequestConfiguration().testDeviceIds.contains(zzf.zzy(context));
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
