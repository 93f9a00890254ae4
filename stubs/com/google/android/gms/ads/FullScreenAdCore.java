/* Stand-in internal of Google Mobile Ads (com.google.android.gms.ads), no public API of the real SDK: loading and showing of the full-screen ads (RewardedAd, RewardedInterstitialAd). Loads take about 500 ms and fail with an empty unit id or while the device is offline; a show plays showed, impression, paid event, reward, dismissed on the main looper; an ad shows once. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.UUID;

public final class FullScreenAdCore {
    private static final String TAG = "FullScreenAd";
    /**
     * Every load in this stub ends after this fixed wait, with no ad request made; in Google
     * Mobile Ads, how long a load takes depends on the network and the ad server.
     */
    private static final long LOAD_MILLIS = 500;
    /** Revenue of one impression: 2500 micros = 0.0025 USD, precision ESTIMATED. */
    private static final long IMPRESSION_VALUE_MICROS = 2500;
    private static final int PRECISION_ESTIMATED = 1;
    private static final String ADAPTER_CLASS = "com.google.ads.mediation.admob.AdMobAdapter";
    private static final String AD_SOURCE = "AdMob Network";
    private static final int LOAD_INVALID_REQUEST = 1;
    private static final int LOAD_NETWORK_ERROR = 2;
    private static final int SHOW_INTERNAL_ERROR = 0;
    private static final int SHOW_AD_REUSED = 1;
    /**
     * The reward is fixed in this stub at 1 "coin", whereas Google Mobile Ads takes the amount and
     * type from the ad unit's reward settings.
     */
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_TYPE = "coin";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Where a load ends. */
    public interface LoadResult {
        void onLoaded(FullScreenAdCore core);

        void onFailed(LoadAdError error);
    }

    private final ResponseInfo responseInfo;
    private volatile FullScreenContentCallback contentCallback;
    private volatile OnPaidEventListener paidEventListener;
    private boolean shown;

    private FullScreenAdCore() {
        this.responseInfo = new ResponseInfo(UUID.randomUUID().toString(), ADAPTER_CLASS,
                new AdapterResponseInfo(AD_SOURCE));
    }

    public static void load(final Context context, final String adUnitId, AdRequest adRequest, final LoadResult result) {
        Log.d(TAG, "load >> adUnitId:" + adUnitId);
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    result.onFailed(new LoadAdError(LOAD_INVALID_REQUEST,
                            "Invalid request: the ad unit id is empty.", AdError.DOMAIN));
                    return;
                }
                if (!isOnline(context)) {
                    result.onFailed(new LoadAdError(LOAD_NETWORK_ERROR, "Network error.", AdError.DOMAIN));
                    return;
                }
                result.onLoaded(new FullScreenAdCore());
            }
        }, LOAD_MILLIS);
    }

    @SuppressWarnings("deprecation")
    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    public void show(final Activity activity, final OnUserEarnedRewardListener rewardListener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = contentCallback;
                if (shown || activity == null) {
                    AdError error = shown
                            ? new AdError(SHOW_AD_REUSED, "The ad has already been shown.", AdError.DOMAIN)
                            : new AdError(SHOW_INTERNAL_ERROR, "The activity is null.", AdError.DOMAIN);
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(error);
                    }
                    return;
                }
                shown = true;
                Log.d(TAG, "show >> " + responseInfo);
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                OnPaidEventListener paid = paidEventListener;
                if (paid != null) {
                    paid.onPaidEvent(new AdValue(PRECISION_ESTIMATED, "USD", IMPRESSION_VALUE_MICROS));
                }
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem() {
                        @Override
                        public int getAmount() {
                            return REWARD_AMOUNT;
                        }

                        @Override
                        public String getType() {
                            return REWARD_TYPE;
                        }
                    });
                }
                // Dismissed fires in this stub straight after the reward, with no user action,
                // whereas Google Mobile Ads reports it only when the user closes the ad.
                callback = contentCallback;
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
