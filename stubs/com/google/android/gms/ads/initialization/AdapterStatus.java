/* Stand-in for Google Mobile Ads' AdapterStatus (com.google.android.gms.ads.initialization): one adapter's initialisation state. */
package com.google.android.gms.ads.initialization;

public abstract class AdapterStatus {
    public abstract String getDescription();

    public abstract int getLatency();
}
