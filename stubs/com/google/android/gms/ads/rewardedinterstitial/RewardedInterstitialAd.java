/* Stand-in for Google Mobile Ads' RewardedInterstitialAd (com.google.android.gms.ads.rewardedinterstitial): loads in about 500 ms, shows once (see FullScreenAdCore). */
package com.google.android.gms.ads.rewardedinterstitial;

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
 * options; the real RewardedInterstitialAd is abstract, while this one is built only through load.
 */
public class RewardedInterstitialAd {
    private final FullScreenAdCore core;

    private RewardedInterstitialAd(FullScreenAdCore core) {
        this.core = core;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final RewardedInterstitialAdLoadCallback loadCallback) {
        FullScreenAdCore.load(context, adUnitId, adRequest, new FullScreenAdCore.LoadResult() {
            @Override
            public void onLoaded(FullScreenAdCore core) {
                loadCallback.onAdLoaded(new RewardedInterstitialAd(core));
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
