/* Stand-in for Google Mobile Ads' RewardedAd (com.google.android.gms.ads.rewarded): loads in about 500 ms, shows once (see FullScreenAdCore). */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdCore;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Lacks much of the real class, such as getRewardItem, getAdUnitId and server-side verification
 * options; the real RewardedAd is abstract, while this one is built only through load.
 */
public class RewardedAd {
    private final FullScreenAdCore core;

    private RewardedAd(FullScreenAdCore core) {
        this.core = core;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback loadCallback) {
        FullScreenAdCore.load(context, adUnitId, adRequest, new FullScreenAdCore.LoadResult() {
            @Override
            public void onLoaded(FullScreenAdCore core) {
                loadCallback.onAdLoaded(new RewardedAd(core));
            }

            @Override
            public void onFailed(LoadAdError error) {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return core.getResponseInfo();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        core.setFullScreenContentCallback(callback);
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        core.setOnPaidEventListener(listener);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        core.show(activity, listener);
    }
}
