/*
 * Gathers user-consent state through the User Messaging Platform and starts the Google Mobile Ads
 * SDK once consent allows ad requests. It then routes load, readiness and show calls to the
 * reward-video and interstitial singletons. init must come first, because it obtains the
 * consentInformation that every later load and show call receives. initUMP, the consent-update
 * callbacks and the form-dismissal callback each may call initializeMobileAdsSdk, and an atomic
 * flag lets only the first of them start the SDK. updateUserData copies the consent status into
 * three flags on the shared FNUserinfo singleton.
 */
package com.fensatec.libadmob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fensatec.FNAdStatus;
import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.third.admob.DebugGeographyInfo;
import com.fensatec.user.FNUserinfo;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.internal.util.client.zzf;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FNAdMob {

    private static final String TAG = "FNAdMob";
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private static volatile FNAdMob mInstance = null;
    /**
     * Optional debug settings. When assigned before init, initUMP applies them through setDebug;
     * when left null, plain consent parameters are used.
     */
    public DebugGeographyInfo debugGeographyInfo;
    /**
     * Null until initUMP runs. The ad load and show methods pass it on, so they need init to have
     * been called first.
     */
    ConsentInformation consentInformation;
    /**
     * Becomes true on the first initializeMobileAdsSdk call and is never cleared, so the SDK is
     * started at most once per process.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    private FNAdMob() {}

    /**
     * The first null check skips the lock once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static FNAdMob getInstance() {
        if (null == mInstance) {
            synchronized (FNAdMob.class) {
                if (null == mInstance) {
                    mInstance = new FNAdMob();
                }
            }
        }
        return mInstance;
    }

    public void init() {
        FNLog.i(TAG, "init >>");
        initUMP();
    }

    /**
     * Requires debugGeographyInfo to be non-null and consentInformation to be already obtained, as
     * initUMP ensures. The test ids go both to MobileAds' request configuration and, as hashed
     * ids, to the consent debug settings.
     */
    public ConsentRequestParameters.Builder setDebug(Context context){
        FNLog.d(TAG, "setDebug");
        if (debugGeographyInfo.testDeviceIds == null) {
            debugGeographyInfo.testDeviceIds = new ArrayList<>();
        }
        //获取本机id
        String currentTestDeviceId = zzf.zzy(context);
        FNLog.d(TAG, "setDebug >> currentTestDeviceId:" + currentTestDeviceId);
        // An empty id is skipped, so the list may stay empty if none were configured.
        if (!TextUtils.isEmpty(currentTestDeviceId)) {
            debugGeographyInfo.testDeviceIds.add(currentTestDeviceId);
        }
        // Returns plain parameters, without debug settings, when neither the configured list nor
        // this device supplies an id.
        if(debugGeographyInfo.testDeviceIds.isEmpty()){
            FNLog.e(TAG, "setDebug >> testDeviceIds is empty");
            return new ConsentRequestParameters.Builder();
        }
        FNLog.d(TAG, "setDebug >> debugGeographyInfo.testDeviceIds:" + debugGeographyInfo.testDeviceIds);
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTestDeviceIds(debugGeographyInfo.testDeviceIds);
        MobileAds.setRequestConfiguration(builder.build());
        //添加调试地区
        ConsentDebugSettings.Builder debugSettingsBuilder = new ConsentDebugSettings.Builder(context);
        debugSettingsBuilder.setDebugGeography(debugGeographyInfo.debugGeography);
        FNLog.d(TAG, "setDebug >> debugGeographyInfo.debugGeography:" + debugGeographyInfo.debugGeography);
        //添加Google广告SDK设备ID
        for (String testDeviceId : debugGeographyInfo.testDeviceIds) {
            debugSettingsBuilder.addTestDeviceHashedId(testDeviceId);
        }
        ConsentRequestParameters.Builder umpBuilder = new ConsentRequestParameters.Builder();
        umpBuilder.setConsentDebugSettings(debugSettingsBuilder.build());
        // Clears stored consent so the forced debug geography is evaluated fresh, not masked by an
        // earlier answer. The canRequestAds check in initUMP therefore sees the reset state.
        consentInformation.reset();
        return umpBuilder;
    }

    /**
     * Consent is requested for the game activity, since a consent form may have to be shown on top
     * of it.
     */
    private void initUMP(){
        FNLog.i(TAG, "initUMP >>");
        Activity gameActivity = FNContext.getInstance().getGameActivity();
        consentInformation = UserMessagingPlatform.getConsentInformation(gameActivity);
        //For debugging purposes, you can force a DebugGeography of EEA or NOT_EEA.
        ConsentRequestParameters.Builder umpBuilder = new ConsentRequestParameters.Builder();
        if(debugGeographyInfo != null){
            umpBuilder = setDebug(gameActivity);
        }
        // When stored consent already allows ads, the SDK starts at once; the consent update is
        // still requested, so changed requirements are evaluated and the form shown if needed.
        // When debug info is set, setDebug has already reset consentInformation before this check.
        if(consentInformation.canRequestAds()){
            updateUserData(consentInformation);
            initializeMobileAdsSdk();
        }
        // Runs whether or not the SDK was already started above; initializeMobileAdsSdk ignores
        // repeat calls.
        consentInformation.requestConsentInfoUpdate(gameActivity, umpBuilder.build(),
            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    FNLog.d(TAG, "requestConsentInfoUpdate onConsentInfoUpdateSuccess >>");
                    umpRequestSuccess();
                }

                private void umpRequestSuccess(){
                    FNLog.d(TAG, "umpRequestSuccess >>");
                    // The form is shown only when the refreshed consent information calls for one.
                    // The dismissal listener runs afterwards either way.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(gameActivity,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                //使用 UMP SDK 获得用户意见后，检查布尔值的方式。
                                updateUserData(consentInformation);
                                // Ads start only when there is no form error and canRequestAds is
                                // true. A form error is only logged, although the user flags were
                                // already updated above.
                                if (formError == null) {
                                    FNLog.d(TAG, "loadAndShowConsentFormIfRequired onConsentFormDismissed >>");
                                    if (!consentInformation.canRequestAds()) {
                                        return;
                                    }
                                    FNLog.i(TAG, "loadAndShowConsentFormIfRequired onConsentFormDismissed canRequestAds:true");
                                    initializeMobileAdsSdk();
                                }else{
                                    FNLog.e(TAG, "loadAndShowConsentFormIfRequired onConsentFormDismissed >> formError.ErrorCode:" + formError.getErrorCode() + " formError.Message:" + formError.getMessage());
                                }
                            }
                        }
                    );
                }
            }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                @Override
                public void onConsentInfoUpdateFailure(FormError formError) {
                    FNLog.e(TAG, "onConsentInfoUpdateFailure >> formError.ErrorCode:" + formError.getErrorCode() + " formError.Message:" + formError.getMessage());
                    //使用 UMP SDK 获得用户意见后，检查布尔值的方式。
                    updateUserData(consentInformation);
                    // 如果 canRequestAds 为 true，则可以初始化Google 移动 SDK。
                    if (consentInformation.canRequestAds()) {
                        FNLog.i(TAG, "onConsentInfoUpdateFailure >> canRequestAds:true");
                        initializeMobileAdsSdk();
                    }
                }
        });
    }

    /**
     * Each call starts all three flags at true and clears some by status. For example, REQUIRED
     * with a form available gives eea true, ad_personalization false and ad_user_data true, while
     * UNKNOWN or any unlisted value sets all three false.
     */
    private void updateUserData(ConsentInformation consentInfo){
        FNLog.d(TAG, "updateUserData >>");
        if (consentInfo == null) {
            return;
        }
        int consentStatus = consentInfo.getConsentStatus();
        boolean consentFormAvailable = consentInfo.isConsentFormAvailable();
        FNLog.d(TAG, "updateUserData >> consentStatus:"+consentStatus+" consentFormAvailable:"+consentFormAvailable);
//        ConsentStatus 常量	                说明
//        NOT_REQUIRED	致行，因为用户所在的区域不在欧洲经济区内，所以无需征求同意。
//        REQUIRED	    需要征求同意。此常量还表明同意信息尚未获得，或同意信息已不再有效。
//        OBTAINED	    用户的同意信息已获取。SDK 还会记录在设备上同意已获取。此值是总体同意状态，无法确定同意中包含哪些供应商或目的。
//        UNKNOWN	    无法确定同意状态是否是必需的。
        FNUserinfo.getInstance().eea = true;
        FNUserinfo.getInstance().ad_personalization = true;
        FNUserinfo.getInstance().ad_user_data = true;
        switch (consentStatus){
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                FNUserinfo.getInstance().eea = false;
                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                if(consentFormAvailable){
                    FNUserinfo.getInstance().ad_personalization = false;
                }
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                break;
            case ConsentInformation.ConsentStatus.UNKNOWN:
            default:
                FNUserinfo.getInstance().eea = false;
                FNUserinfo.getInstance().ad_personalization = false;
                FNUserinfo.getInstance().ad_user_data = false;
                break;
        }
        FNLog.d(TAG, "updateUserData >> eea:"+FNUserinfo.getInstance().eea+" ad_personalization:"+FNUserinfo.getInstance().ad_personalization+" ad_user_data:"+FNUserinfo.getInstance().ad_user_data);
    }

    /**
     * Statuses other than RewardVideo and Interstitial are ignored without a log or a callback.
     */
    public void loadAd(FNAdStatus adStatus) {
        FNLog.d(TAG, "loadAd >> adStatus:"+adStatus);
        Activity activity = FNContext.getInstance().getGameActivity();
        if (adStatus == FNAdStatus.RewardVideo) {
            FNAdMobRewardVideoAd.getInstance().loadAd(activity, consentInformation);
        } else if (adStatus == FNAdStatus.Interstitial) {
            FNAdMobInterstitialAd.getInstance().loadAd(activity, consentInformation);
        }
    }

    /**
     * Statuses other than the two handled ones report false.
     */
    public boolean isReadyAd(FNAdStatus adStatus) {
        FNLog.d(TAG, "isReadyAd >> adStatus:"+adStatus);
        if (adStatus == FNAdStatus.RewardVideo) {
            return FNAdMobRewardVideoAd.getInstance().isReadyAd();
        } else if (adStatus == FNAdStatus.Interstitial) {
            return FNAdMobInterstitialAd.getInstance().isReadyAd();
        }
        return false;
    }

    /**
     * The sceneId and the current consent information are passed through unchanged to the matching
     * ad singleton.
     */
    public void showAd(FNAdStatus adStatus, String sceneId) {
        FNLog.d(TAG, "showAd >> adStatus:"+adStatus+" sceneId:"+sceneId);
        Activity activity = FNContext.getInstance().getGameActivity();
        if (adStatus == FNAdStatus.RewardVideo) {
            FNAdMobRewardVideoAd.getInstance().showAd(activity, sceneId, consentInformation);
        } else if (adStatus == FNAdStatus.Interstitial) {
            FNAdMobInterstitialAd.getInstance().showAd(activity, sceneId, consentInformation);
        }
    }

    private void initializeMobileAdsSdk() {
        FNLog.d(TAG, "initializeMobileAdsSdk");
        // getAndSet checks and sets the flag in one atomic step, so concurrent callers cannot both
        // pass.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        Activity activity = FNContext.getInstance().getGameActivity();
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(FNContext.getInstance().getApplicationContext(), initializationStatus -> {
            // The interstitial load waits for the initialization callback, unlike the reward-video
            // load below.
            FNAdMobInterstitialAd.getInstance().loadAd(activity, consentInformation);
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                // Each adapter's entry is logged in its own try block, so an exception while
                // reading one status still lets the rest be logged.
                try {
                    FNLog.d(TAG, String.format(Locale.getDefault(),"Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency()));
                } catch (Exception e) {
                    FNLog.e(TAG, "initializeMobileAdsSdk: "+e);
                }
            }
        });
        // Load an ad.
        FNAdMobRewardVideoAd.getInstance().loadAd(activity, consentInformation);
    }

     /**
      * Forwards a load failure to the ad notifier. Nothing happens if no notifier is registered.
      */
     public void loadFailed() {
        if (FNNotifierMgr.getAdNoti() != null) {
            FNNotifierMgr.getAdNoti().onLoadFail();
        }
    }

    /**
     * Forwards a successful load to the ad notifier, when one is registered.
     */
    public void loadSuccess() {
        if (FNNotifierMgr.getAdNoti() != null) {
            FNNotifierMgr.getAdNoti().onLoaded();
        }
    }

    public void openAdInspector() {
        FNLog.d(TAG, "openAdInspector >>");
        // Posted to the UI-thread handler, so callers on any thread can open the inspector. The
        // close callback only logs the error, which may be null.
        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                MobileAds.openAdInspector(FNContext.getInstance().getApplicationContext(), new OnAdInspectorClosedListener() {
                    @Override
                    public void onAdInspectorClosed(AdInspectorError adInspectorError) {
                        FNLog.i(TAG, "onAdInspectorClosed >> adInspectorError:"+adInspectorError);
                    }
                });
            }
        });
    }

}
