/*
 * Connects the analysis-provider hooks to the FNAdMob facade. Preloading initializes FNAdMob,
 * while loading, readiness and the no-argument show all target the RewardVideo status. The
 * two-argument show passes the caller's status and scene through unchanged.
 */
package com.fensatec.libadmob;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNAdStatus;
import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;

public class FNAdMobProvider extends BaseAnalysisProvider {

    private static final String TAG = FNAdMobProvider.class.getSimpleName();

    public FNAdMobProvider(FNContext fnContext) {
        super(fnContext);
    }

    @Override
    public void onPreLoadRewardVideo() {
        FNLog.d(TAG, "onPreLoadRewardVideo >>");
        FNAdMob.getInstance().init();
    }

    @Override
    public void onLoadAd() {
        FNLog.d(TAG, "onLoadAd >>");
        FNAdMob.getInstance().loadAd(FNAdStatus.RewardVideo);
    }

    @Override
    public boolean isReadyAd() {
        FNLog.d(TAG, "isReadyAd >>");
        return FNAdMob.getInstance().isReadyAd(FNAdStatus.RewardVideo);
    }

    @Override
    public void onShowAd() {
        FNLog.d(TAG, "onShowAd >>");
        // Uses the fixed scene ID "test_scene", so reports from this path cannot be told apart by
        // scene.
        FNAdMob.getInstance().showAd(FNAdStatus.RewardVideo, "test_scene");
    }

    @Override
    public void onShowAd(FNAdStatus adStatus, String sceneId) {
        FNLog.d(TAG, "onShowAd >> adStatus:" + adStatus + " sceneId:" + sceneId);
        FNAdMob.getInstance().showAd(adStatus, sceneId);
    }
}
