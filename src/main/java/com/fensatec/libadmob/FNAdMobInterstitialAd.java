/*
 * Loads and shows one AdMob rewarded interstitial ad, kept in a process-wide singleton. Load
 * results go to FNAdMob, and playback events go to the ad notifier and FNDataMissions. loadAd
 * fills the shared interstitialAd field, and a failed load schedules loadAdDelay, which calls
 * loadAd again after a growing delay as long as consent still allows requests. showAd uses the
 * cached ad, then clears it and reloads after dismissal or a show failure. Several fields carry
 * state between these asynchronous callbacks: rewardAmount, rewardCurrency, sceneId and
 * retryTimes.
 */
package com.fensatec.libadmob;

import android.app.Activity;
import android.text.TextUtils;

import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;
import com.fensatec.lifecycles.FNLifecycleBroadcast;
import com.fensatec.missions.FNDataMissions;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.util.FNUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;

/**
 * 插页广告
 */
public class FNAdMobInterstitialAd {
    private static final String TAG = FNAdMobInterstitialAd.class.getSimpleName();
    private String adUnitId;
    private RewardedInterstitialAd interstitialAd;
    /**
     * Ad revenue in whole currency units from the most recent paid event, not the RewardItem
     * amount; it is reset to 0 after dismissal or a failed show.
     */
    private float rewardAmount;
    private String rewardCurrency = "USD";
    /**
     * Set only by showAd, so load reports sent before the first show carry a null scene.
     */
    private String sceneId;
    /**
     * Count of consecutive failed loads; it grows in onAdFailedToLoad, returns to 0 in onAdLoaded,
     * and sets the retry delay.
     */
    private int retryTimes;

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile FNAdMobInterstitialAd instance;

    private FNAdMobInterstitialAd() {

    }

    /**
     * Checks once without the lock and again inside it, so only the first callers pay for
     * synchronization and only one instance is ever created.
     */
    public static FNAdMobInterstitialAd getInstance() {
        if (instance == null) {
            synchronized (FNAdMobInterstitialAd.class) {
                if (instance == null) {
                    instance = new FNAdMobInterstitialAd();
                }
            }
        }
        return instance;
    }

    /**
     * Computes the retry delay in seconds and runs loadAd later on the UI thread. Worked values:
     * retryTimes 0 to 3 gives 3; 4 gives 2^2 = 4; 5 gives 8; 6 gives 16; 7 gives 32, which is
     * capped to 30. Because the failure path increments retryTimes before calling here, the first
     * retry uses retryTimes 1, which gives 3 seconds.
     */
    public void loadAdDelay(Activity activity, ConsentInformation consentInformation) {
        FNLog.d(TAG, "loadAdDelay >>");
        int sleepTime;
        if (retryTimes < 4) {
            sleepTime = 3;
        } else {
            sleepTime = (int) Math.pow(2, retryTimes - 2);
        }
        sleepTime = Math.min(sleepTime, 30);
        FNContext.getInstance().getUiThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd(activity, consentInformation);
            }
        }, sleepTime * 1000L);
        FNLog.i(TAG, "loadAdDelay >> sleepTime:" + sleepTime);
    }

    /**
     * Reads the ad unit ID from the manifest meta-data only while it is still empty. A missing
     * activity, ad unit ID or consent object reports loadFailed to FNAdMob and returns without
     * requesting.
     */
    public void loadAd(Activity activity, ConsentInformation consentInformation) {
        FNLog.d(TAG, "loadAd >>");
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = FNUtils.getApplicationMetaData("FN_ADMOB_INTERSTITIAL");
        }
        if (activity == null) {
            FNLog.w(TAG, "loadAd >> activity is null");
            FNAdMob.getInstance().loadFailed();
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            FNLog.w(TAG, "loadAd >> adUnitId is null");
            FNAdMob.getInstance().loadFailed();
            return;
        }
        if (consentInformation == null) {
            FNLog.w(TAG, "loadAd >> consentInformation is null");
            FNAdMob.getInstance().loadFailed();
            return;
        }

        // A cached ad counts as loaded when consent forbids new requests, and no new request is
        // made.
        if (interstitialAd != null && !consentInformation.canRequestAds()) {
            FNAdMob.getInstance().loadSuccess();
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        FNLog.d(TAG, "loadAd >> isTestDevice:" + adRequest.isTestDevice(activity));
        // The load runs asynchronously, and exactly one of the two callbacks below reports the
        // result to FNAdMob.
        RewardedInterstitialAd.load(activity, adUnitId,
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        FNLog.e(TAG, "loadonAdFailedToLoad >> loadAdError:" + loadAdError.getMessage());
                        interstitialAd = null;
                        FNAdMob.getInstance().loadFailed();
                        FNDataMissions.addADReportMission(sceneId, "InterstitialAd", 9, 3,
                                getAdSourceName(interstitialAd), 0);
                        if (consentInformation.canRequestAds()) {
                            retryTimes++;
                            loadAdDelay(activity, consentInformation);
                        }
                    }

                    @Override
                    public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                        FNLog.i(TAG, "onAdLoaded >> 加载成功，广告商ad:" + rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName());
                        interstitialAd = rewardedInterstitialAd;
                        interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                final long valueMicros = adValue.getValueMicros();
                                final String currencyCode = adValue.getCurrencyCode();
                                final int precisionType = adValue.getPrecisionType();
                                FNLog.i(TAG, "onPaidEvent >> adValue valueMicros:" + valueMicros + " currencyCode:" + currencyCode + " precisionType:" + precisionType);
                                // Converts micros to units; for example, 1,500,000 micros becomes
                                // 1.5. This value is later passed to onReward as the reward
                                // amount.
                                rewardAmount = (float) (adValue.getValueMicros() / 1000000.);
                                rewardCurrency = currencyCode;
                                FNLifecycleBroadcast.getInstance().onADRevenue(adValue.getCurrencyCode(), rewardAmount,
                                        adUnitId, getAdSourceName(interstitialAd), "");
                                FNLog.d(TAG, "onPaidEvent rewardAmount:" + rewardAmount + " currencyCode:" + adValue.getCurrencyCode());
                            }
                        });
                        FNAdMob.getInstance().loadSuccess();
                        FNDataMissions.addADReportMission(sceneId, "InterstitialAd", 9, 1,
                                getAdSourceName(interstitialAd), 0);
                        // A successful load ends the retry sequence, so the next failure starts
                        // again at the 3-second delay.
                        retryTimes = 0;
                    }
                });
        // Sent right after the request starts, so it comes before either result report and names
        // the previously cached ad's source, or the fallback name.
        FNDataMissions.addADReportMission(sceneId, "InterstitialAd", 8, 1,
                getAdSourceName(interstitialAd), 0);
    }

    /**
     * Checks only that an ad is cached; showAd also requires consent to allow requests, so a true
     * result here can still end in onPlayFailed.
     */
    public boolean isReadyAd() {
        FNLog.d(TAG, "isReadyAd");
        return interstitialAd != null;
    }

    /**
     * A missing activity or consent object makes the call fail at once through the notifier.
     * Otherwise the scene is recorded, and the cached ad is shown only while consent allows
     * requests.
     */
    public void showAd(Activity activity, String sceneId, ConsentInformation consentInformation) {
        FNLog.d(TAG, "showAd >> sceneId:" + sceneId);
        if (activity == null) {
            FNLog.w(TAG, "showAd >> activity is null");
            if (null != FNNotifierMgr.getAdNoti()) {
                FNNotifierMgr.getAdNoti().onPlayFailed();
            }
            return;
        }
        if (consentInformation == null) {
            FNLog.w(TAG, "showAd >> consentInformation is null");
            if (null != FNNotifierMgr.getAdNoti()) {
                FNNotifierMgr.getAdNoti().onPlayFailed();
            }
            return;
        }
        // Kept on the instance so that reloads triggered after this show report under the same
        // scene.
        this.sceneId = sceneId;
        if (interstitialAd != null && consentInformation.canRequestAds()) {
            // The callbacks are installed before show so that start, click, dismissal and failure
            // events are all caught for this playback.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    FNLog.i(TAG, "onAdShowedFullScreenContent");
                    //激励视频开始播放时回调
                    if (null != FNNotifierMgr.getAdNoti()) {
                        FNNotifierMgr.getAdNoti().onPlayStart();
                    }
                    FNDataMissions.addADReportMission(sceneId, "InterstitialAd", 3, 1,
                            getAdSourceName(interstitialAd), rewardAmount);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    FNLog.i(TAG, "onAdImpression");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    FNLog.i(TAG, "onAdClicked");
                    //激励视频被点击
                    if (null != FNNotifierMgr.getAdNoti()) {
                        FNNotifierMgr.getAdNoti().onAdPlayClicked();
                    }
                    FNDataMissions.addADReportMission(sceneId, "InterstitialAd", 2, 1,
                            getAdSourceName(interstitialAd), 0);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    FNLog.i(TAG, "onAdDismissedFullScreenContent");
                    //激励视频关闭
                    if (null != FNNotifierMgr.getAdNoti()) {
                        FNNotifierMgr.getAdNoti().onAdClosed(true);
                    }
                    FNDataMissions.addADReportMission(sceneId, "InterstitialAd", 4, 1,
                            getAdSourceName(interstitialAd), rewardAmount);
                    // Clearing the ad makes isReadyAd false until the reload below succeeds.
                    // Resetting rewardAmount keeps this ad's revenue from being paid out as the
                    // next ad's reward.
                    interstitialAd = null;
                    rewardAmount = 0;
                    if (consentInformation.canRequestAds()) {
                        loadAd(activity, consentInformation);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    FNLog.i(TAG, "onAdFailedToShowFullScreenContent");
                    if (null != FNNotifierMgr.getAdNoti()) {
                        FNNotifierMgr.getAdNoti().onPlayFailed();
                    }
                    FNDataMissions.addADReportMission(sceneId, "InterstitialAd", 3, 4,
                            getAdSourceName(interstitialAd), rewardAmount);
                    interstitialAd = null;
                    rewardAmount = 0;
                    // Drops the failed ad and reloads at once; loadAd itself still reuses a cached
                    // ad when consent forbids new requests.
                    loadAd(activity, consentInformation);
                }
            });
            FNLog.d(TAG, "当前插页广告由：" + interstitialAd.getResponseInfo().getMediationAdapterClassName() + " 提供");
            // The reward callback reports rewardAmount and rewardCurrency as last set by
            // onPaidEvent, not the RewardItem values. If no paid event arrived for this ad, the
            // amount is 0.
            interstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    FNLog.d(TAG, "onUserEarnedReward >> rewardItem.getAmount:" + rewardItem.getAmount()
                            + " rewardItem.getType:" + rewardItem.getType());
                    // Records the serving network in the shared context before listeners hear
                    // about the reward.
                    FNContext.getInstance().setAdSourceName(getAdSourceName(interstitialAd));
                    if (null != FNNotifierMgr.getAdNoti()) {
                        FNNotifierMgr.getAdNoti().onReward(rewardAmount, rewardCurrency);
                    }
                    FNDataMissions.addADReportMission(sceneId, "InterstitialAd", 7, 1,
                            getAdSourceName(interstitialAd), rewardAmount);
                }
            });
        } else {
            FNLog.w(TAG, "广告未加载");
            if (null != FNNotifierMgr.getAdNoti()) {
                FNNotifierMgr.getAdNoti().onPlayFailed();
            }
        }

    }

    /**
     * Returns the source name of the adapter that filled the ad. When there is no ad or no
     * loaded-adapter info, it returns the fixed "AdMob Network" instead.
     */
    private String getAdSourceName(RewardedInterstitialAd adObject) {
        FNLog.d(TAG, "getAdSourceName >> interstitialAd:" + adObject);
        if (adObject == null) {
            return "AdMob Network";
        }
        AdapterResponseInfo responseInfo = adObject.getResponseInfo().getLoadedAdapterResponseInfo();
        if (responseInfo == null) {
            return "AdMob Network";
        }
        String sourceName = responseInfo.getAdSourceName();
        FNLog.i(TAG, "getAdSourceName >> adSourceName:" + sourceName);
        return sourceName;
    }
}
