/*
 * Loads, shows and reports on one AdMob rewarded ad through a process-wide singleton. loadAd looks
 * up the ad unit ID, checks its inputs and starts an asynchronous load. The load callback stores
 * the ad in a shared field and reports the result to FNAdMob; on failure it may schedule
 * loadAdDelay, which calls loadAd again after a growing wait. showAd plays an ad loaded earlier
 * and attaches full-screen callbacks that forward play events to the notifier, add report
 * missions, clear the ad and start a fresh load. A paid-event listener set at load time keeps the
 * latest revenue and currency in fields that the show and reward reports read.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;

public class FNAdMobRewardVideoAd {
    private static final String TAG = FNAdMobRewardVideoAd.class.getSimpleName();

    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a partly built instance.
     */
    private static volatile FNAdMobRewardVideoAd instance = null;
    /**
     * The one loaded ad, or null when none is ready; isReadyAd and showAd depend on it, and it is
     * cleared after a dismissal or a failed show.
     */
    private RewardedAd rewardedAd;
    /**
     * Read from application metadata on the first loadAd that finds it empty, then kept; while it
     * stays empty, every load fails early.
     */
    private String adUnitId;

    /**
     * Reset to 0 after a successful load and raised only when a failed load is retried, so it
     * counts consecutive failures for the backoff in loadAdDelay.
     */
    private int retryTimes;//记录加载失败的次数
    /**
     * Set by showAd, so report missions from loads before the first show carry null here.
     */
    private String sceneId;//场景ID
    /**
     * Written by the paid-event listener and reset to 0 after a dismissal or a failed show.
     */
    private float rewardAmount;//激励金额
    private String rewardCurrency = "USD";//激励金额币种

    private FNAdMobRewardVideoAd() {

    }

    public static FNAdMobRewardVideoAd getInstance() {
        if (null == instance) {
            synchronized (FNAdMobRewardVideoAd.class) {
                if (null == instance) {
                    instance = new FNAdMobRewardVideoAd();
                }
            }
        }
        return instance;
    }

    /**
     * Waits 3 seconds for the first four retries, then doubles with each failure, capped at 30:
     * retryTimes 4 gives 4 s, 5 gives 8 s, 6 gives 16 s, and 7 gives 32, which is cut to 30.
     */
    public void loadAdDelay(Activity activity, ConsentInformation consentInformation) {
        FNLog.d(TAG, "loadAdDelay >>");
        int sleepTime = 3;//默认3秒
        if (retryTimes >= 4) {
            sleepTime = (int) Math.pow(2, (retryTimes - 2));//指数回退
        }
        sleepTime = Math.min(sleepTime, 30);//最长间隔30秒

        // Posting to the UI-thread handler means the retried loadAd always runs on the main
        // thread.
        FNContext.getInstance().getUiThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd(activity, consentInformation);
            }
        }, sleepTime * 1000);
        FNLog.i(TAG, "loadAdDelay >> sleepTime:" + sleepTime);
    }

    /**
     * 加载激励视频广告
     *
     * @param activity            activity
     * @param consentInformation  是否可以请求广告
     */
    public void loadAd(Activity activity, ConsentInformation consentInformation) {
        FNLog.d(TAG, "loadAd >>");
        // The metadata lookup only runs while the ID is empty, so a value found once is reused by
        // later calls.
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = FNUtils.getApplicationMetaData("FN_ADMOB_REWARD");
        }
        // Every early return reports a result, so the caller always gets one.
        if (null == activity) {
            FNLog.w(TAG, "loadAd >> activity is null");
            FNAdMob.getInstance().loadFailed();
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            FNLog.w(TAG, "loadAd >> adUnitId is null");
            FNAdMob.getInstance().loadFailed();
            return;
        }
        if (null == consentInformation) {
            FNLog.w(TAG, "loadAd >> consentInformation is null");
            FNAdMob.getInstance().loadFailed();
            return;
        }

        // Signals success for an ad already held when consent forbids new requests, without
        // starting a new load.
        if (rewardedAd != null && !consentInformation.canRequestAds()) {
            FNAdMob.getInstance().loadSuccess();
            return;
        }

        // RewardedAd.load returns at once, and exactly one of the two callbacks below reports the
        // outcome later.
        AdRequest adRequest = new AdRequest.Builder().build();
        FNLog.d(TAG, "loadAd >> isTestDevice:" + adRequest.isTestDevice(activity));
        RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                FNLog.e(TAG, "loadonAdFailedToLoad >> loadAdError:" + loadAdError.getMessage());
                // Because the field is cleared first, the failure report below always gets the
                // fallback source name.
                rewardedAd = null;
                FNAdMob.getInstance().loadFailed();
                FNDataMissions.addADReportMission(
                        sceneId,
                        "RewardedVideo",
                        9,
                        3,
                        getAdSourceName(rewardedAd),0);
                // A retry is scheduled only while consent allows requests; otherwise the retry
                // chain stops here until loadAd is called again.
                if (consentInformation.canRequestAds()) {
                    retryTimes++;
                    loadAdDelay(activity, consentInformation);
                }
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                FNLog.i(TAG, "onAdLoaded >> 加载成功，广告商ad:" + ad.getResponseInfo().getMediationAdapterClassName());
                // The ad is stored before the listener and reports run, so getAdSourceName sees
                // the new ad rather than the old one.
                rewardedAd = ad;
                rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        long valueMicros = adValue.getValueMicros();
                        String currencyCode = adValue.getCurrencyCode();
                        int precisionType = adValue.getPrecisionType();
                        FNLog.i(TAG, "onPaidEvent >> adValue valueMicros:" + valueMicros + " currencyCode:" + currencyCode + " precisionType:" + precisionType);

                        // Converts micros to whole currency units; for example, 1500 micros
                        // becomes 0.0015.
                        rewardAmount = (float) (adValue.getValueMicros() / 1e6d);
                        rewardCurrency = currencyCode;
                        FNLifecycleBroadcast.getInstance().onADRevenue(
                                adValue.getCurrencyCode(), rewardAmount, adUnitId, getAdSourceName(rewardedAd), "");
                        FNLog.d(TAG, "onPaidEvent rewardAmount:" + rewardAmount + " currencyCode:" + adValue.getCurrencyCode());
                    }
                });
                // Publishes the source name to the shared context so other code can read which
                // source filled the ad.
                FNContext.getInstance().setAdSourceName(getAdSourceName(rewardedAd));
                FNAdMob.getInstance().loadSuccess();
                FNDataMissions.addADReportMission(
                        sceneId,
                        "RewardedVideo",
                        9,
                        1,
                        getAdSourceName(rewardedAd),0);
                // Resetting here means the next run of failures starts again at the 3-second
                // delay.
                retryTimes = 0;
            }
        });

        // This report is sent as soon as the request starts, before either callback runs, so it
        // names the ad currently held or the fallback.
        FNDataMissions.addADReportMission(
                sceneId,
                "RewardedVideo",
                8,
                1,
                getAdSourceName(rewardedAd),0);
    }

    /**
     * True only between a successful load and the next dismissal or failed show; consent is not
     * checked here.
     */
    public boolean isReadyAd() {
        FNLog.d(TAG, "isReadyAd");
        return (rewardedAd != null);
    }

    public void showAd(Activity activity, String sceneId, ConsentInformation consentInformation) {
        FNLog.d(TAG, "showAd >> sceneId:" + sceneId);
        if (null == activity) {
            FNLog.w(TAG, "showAd >> activity is null");
            if (FNNotifierMgr.getAdNoti() != null) {
                FNNotifierMgr.getAdNoti().onPlayFailed();
            }
            return;
        }
        if (null == consentInformation) {
            FNLog.w(TAG, "showAd >> consentInformation is null");
            if (FNNotifierMgr.getAdNoti() != null) {
                FNNotifierMgr.getAdNoti().onPlayFailed();
            }
            return;
        }
        // Kept for reports from later loads; the callbacks below use the parameter directly.
        this.sceneId = sceneId;

        // Showing needs both a loaded ad and consent, unlike loadAd, which reports a held ad as
        // loaded even without consent.
        if (rewardedAd != null && consentInformation.canRequestAds()) {
            // 设置全屏广告回调
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    FNLog.i(TAG, "onAdShowedFullScreenContent");
                    if (FNNotifierMgr.getAdNoti() != null) {
                        FNNotifierMgr.getAdNoti().onPlayStart();
                    }
                    FNDataMissions.addADReportMission(
                            sceneId,
                            "RewardedVideo",
                            3,
                            1,
                            getAdSourceName(rewardedAd),rewardAmount);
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
                    if (FNNotifierMgr.getAdNoti() != null) {
                        FNNotifierMgr.getAdNoti().onAdPlayClicked();
                    }
                    FNDataMissions.addADReportMission(
                            sceneId,
                            "RewardedVideo",
                            2,
                            1,
                            getAdSourceName(rewardedAd),0);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    FNLog.i(TAG, "onAdDismissedFullScreenContent");
                    // The closed notification is posted 200 ms later on the UI handler, so the
                    // report and the reload below start before listeners hear of it.
                    FNContext.getInstance().getUiThreadHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (FNNotifierMgr.getAdNoti() != null) {
                                FNNotifierMgr.getAdNoti().onAdClosed(true);
                            }
                        }
                    }, 200L);
                    // Reported before the field is cleared, so the source name still comes from
                    // the ad that was shown.
                    FNDataMissions.addADReportMission(
                            sceneId,
                            "RewardedVideo",
                            4,
                            1,
                            getAdSourceName(rewardedAd),rewardAmount);
                    // From here isReadyAd returns false until a new load succeeds.
                    rewardedAd = null; // Clear the ad reference after dismissal
                    rewardAmount = 0;
                    // A new ad is requested only while consent allows it.
                    if (consentInformation.canRequestAds()) {
                        loadAd(activity, consentInformation);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    FNLog.i(TAG, "onAdFailedToShowFullScreenContent");
                    if (FNNotifierMgr.getAdNoti() != null) {
                        FNNotifierMgr.getAdNoti().onPlayFailed();
                    }
                    FNDataMissions.addADReportMission(
                            sceneId,
                            "RewardedVideo",
                            3,
                            4,
                            getAdSourceName(rewardedAd),rewardAmount);
                    rewardedAd = null;
                    rewardAmount = 0;
                    // Unlike after a dismissal, this reload is started without checking consent;
                    // loadAd still applies its own checks.
                    loadAd(activity, consentInformation);
                }
            });

            // Logs the mediation adapter class that delivered the ad that is about to play.
            FNLog.d(TAG, "当前激励广告由：" + rewardedAd.getResponseInfo().getMediationAdapterClassName() + " 提供");

            // The reward listener is separate from the full-screen callback, so a reward can be
            // reported whether or not the ad is dismissed normally.
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    FNLog.d(TAG, "onUserEarnedReward >> rewardItem.getAmount:" + rewardItem.getAmount() + " rewardItem.getType:" + rewardItem.getType());
                    if (FNNotifierMgr.getAdNoti() != null) {
                        // The amount and its currency are from the last paid event; the amount
                        // stays 0 if no paid event has arrived since the last reset.
                        FNNotifierMgr.getAdNoti().onReward(rewardAmount,rewardCurrency);
                    }
                    FNDataMissions.addADReportMission(
                            sceneId,
                            "RewardedVideo",
                            7,
                            1,
                            getAdSourceName(rewardedAd),rewardAmount);
                }
            });
        } else {
            FNLog.w(TAG, "广告未加载");
            if (FNNotifierMgr.getAdNoti() != null) {
                FNNotifierMgr.getAdNoti().onPlayFailed();
            }
        }
    }

    /**
     * The parameter shadows the field, so callers choose which ad to name; "AdMob Network" is
     * returned when there is no ad or no loaded adapter info, and otherwise the adapter's own
     * source name.
     */
    private String getAdSourceName(RewardedAd rewardedAd) {
        FNLog.d(TAG, "getAdSourceName >> rewardedAd:" + rewardedAd);
        if(null == rewardedAd){
            return "AdMob Network";
        }
        AdapterResponseInfo loadedAdapterResponseInfo =
                rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo();
        if(null == loadedAdapterResponseInfo) {
            return "AdMob Network";
        }
        String adSourceName = loadedAdapterResponseInfo.getAdSourceName();
        FNLog.i(TAG, "getAdSourceName >> adSourceName:" + adSourceName);
        return adSourceName;
    }
}
