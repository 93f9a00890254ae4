/*
 * Drives rewarded and interstitial ads end to end through the Cocos bridge under Robolectric. Each
 * test launches MainActivity, sends notify types such as preloadRewardVideo and showRewardVideo
 * through JsbBridge, and moves the main looper's clock forward. It then checks the replies the
 * session recorded, the eea flag on FNUserinfo, the ad revenue Adjust tracked and the reports
 * SdkServer received. setUp and tearDown both clear the ad singletons and consent state. msgs
 * returns the "msg" of every reply to one callback in arrival order, so the assertions compare
 * whole ordered lists.
 */
package com.fensatec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.alibaba.fastjson.JSON;
import com.cocos.lib.JsbBridge;
import com.fensatec.FNAdStatus;
import com.fensatec.libadmob.FNAdMob;
import com.fensatec.libadmob.FNAdMobInterstitialAd;
import com.fensatec.libadmob.FNAdMobRewardVideoAd;
import com.fensatec.run.GameSession;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.th.MainActivity;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Rewarded ads through the bridge (job 6): UMP consent, loading, showing, reports, and the
 * error paths FNAdMob* check.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    /**
     * The msg of an onAdLoaded reply saying no ad is held; in the lists below, preloadRewardVideo
     * answers with it before its loads finish.
     */
    private static final String NOT_READY = "Ad is not Ready";
    /**
     * The msg of an onAdLoaded reply for a failed rewarded or interstitial load.
     */
    private static final String FAIL = "AdLoadFail";
    /**
     * Created in setUp and closed in tearDown; launch points JsbBridge's script listener at it, so
     * it records every reply of one test.
     */
    private GameSession session;

    @Before
    public void setUp() throws Exception {
        // Runs before the session starts, so no ad instance or stored consent from an earlier test
        // is seen by this one.
        freshAdModule();
        session = GameSession.start();
    }

    @After
    public void tearDown() throws Exception {
        session.close();
        // Cleared again after closing, so ad objects this test left do not reach the next test in
        // the same process.
        freshAdModule();
    }

    /**
     * Traces one full cycle: a failed show, a preload, a show that rewards, a second show refused
     * while the reload is pending, then the close and the reload.
     */
    @Test
    public void preloadThenShowPlaysTheAdAndReloads() throws Exception {
        launch();
        // nothing loaded and consent not asked yet
        send("showRewardVideo");
        // Count 1: nothing is loaded yet, so the show fails at once.
        assertEquals(1, msgs("onAdPlayFailed").size());

        send("preloadRewardVideo");
        idle(1000);
        // The not-ready answer comes first, then one AdReady for each of the two loads the preload
        // starts: rewarded and interstitial, the two unit ids removed in
        // withoutUnitIdsLoadsFailAndAreNotRetried.
        assertEquals(Arrays.asList(NOT_READY, "AdReady", "AdReady"), msgs("onAdLoaded"));
        // setUp left consent not required, so the user is not marked as eea.
        assertFalse(FNUserinfo.getInstance().eea);

        send("showRewardVideo");
        assertEquals(Arrays.asList("AdPlayStart"), msgs("onAdPlayStart"));
        // send idles the looper, so the reward reply is already recorded; its amount is the same
        // 0.0025 as the tracked revenue below.
        assertEquals(0.0025, JSON.parseObject(session.lastReply("onAdReward")).getDoubleValue("amount"), 1e-6);
        // dismissed: the ad is gone until the reload arrives
        send("showRewardVideo");
        assertEquals(2, msgs("onAdPlayFailed").size());
        idle(1000);
        assertTrue(JSON.parseObject(session.lastReply("onAdClose")).getBooleanValue("isEnded"));
        // Indexes 0 to 2 came from the preload; index 3 is the reload that follows the shown ad.
        assertEquals("AdReady", msgs("onAdLoaded").get(3));

        // The last entry is the revenue of the show above.
        AdjustAdRevenue revenue = Adjust.getTrackedAdRevenues().get(Adjust.getTrackedAdRevenues().size() - 1);
        assertEquals(0.0025, revenue.getRevenue(), 1e-6);
        assertEquals("ca-app-pub-1000000000000000/1000000001", revenue.getAdRevenueUnit());
        // Lets the report requests reach SdkServer before it is read.
        session.settle();
        List<String> shown = new ArrayList<>();
        for (Map<String, String> report : SdkServer.requests("/sdk/report/ad")) {
            if ("test_scene".equals(report.get("scene_id"))) {
                shown.add(report.get("event"));
            }
        }
        // containsAll ignores order and extra events; the message prints the collected events if
        // any is missing.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("3", "7", "4", "8", "9")));
    }

    /**
     * Consent is stored first so it cannot be what blocks the ads; with the activity destroyed,
     * both loads fail and the show fails.
     */
    @Test
    public void withoutTheGameActivityLoadsAndShowsFail() throws Exception {
        ActivityController<MainActivity> game = launch();
        // Consent is requested through the live activity, before it is destroyed.
        keepConsentOfAnEarlierRun(game.get());
        game.pause().stop().destroy();

        send("preloadRewardVideo");
        send("showRewardVideo");
        idle(5000);
        // the rewarded load fails before the "not ready" answer, the interstitial after init
        assertEquals(Arrays.asList(FAIL, NOT_READY, FAIL), msgs("onAdLoaded"));
        assertEquals(1, msgs("onAdPlayFailed").size());
    }

    /**
     * Removes both unit ids from FNUtils' cached meta-data. Each load fails once, and 10 s of
     * idling, longer than the 3 s retry delay in failedLoadIsRetriedAfterThreeSeconds, adds no
     * further reply.
     */
    @Test
    public void withoutUnitIdsLoadsFailAndAreNotRetried() throws Exception {
        // sMetaData is a private static field, read by reflection; the Bundle is changed in place.
        Field cache = FNUtils.class.getDeclaredField("sMetaData");
        cache.setAccessible(true);
        // the manifest's meta-data as the app read it at start
        Bundle meta = (Bundle) cache.get(null);
        String reward = meta.getString("FN_ADMOB_REWARD");
        String interstitial = meta.getString("FN_ADMOB_INTERSTITIAL");
        meta.remove("FN_ADMOB_REWARD");
        meta.remove("FN_ADMOB_INTERSTITIAL");
        try {
            launch();
            send("preloadRewardVideo");
            idle(10000);
            assertEquals(Arrays.asList(NOT_READY, FAIL, FAIL), msgs("onAdLoaded"));
        } finally {
            // The Bundle is process-wide, so the ids go back in finally even when an assertion
            // fails.
            meta.putString("FN_ADMOB_REWARD", reward);
            meta.putString("FN_ADMOB_INTERSTITIAL", interstitial);
        }
    }

    /**
     * Consent is required but no form can be shown: the preload answers only not-ready, no load
     * result follows, the user is marked eea and no ad report reaches the server.
     */
    @Test
    public void consentThatForbidsRequestsKeepsAdsOff() throws Exception {
        UserMessagingPlatform.setConsentRequired(true);
        UserMessagingPlatform.setConsentFormAvailable(false);
        launch();
        send("preloadRewardVideo");
        idle(3000);
        send("showRewardVideo");
        assertEquals(Arrays.asList(NOT_READY), msgs("onAdLoaded"));
        assertEquals(1, msgs("onAdPlayFailed").size());
        assertTrue(FNUserinfo.getInstance().eea);
        session.settle();
        assertTrue(SdkServer.requests("/sdk/report/ad").isEmpty());
    }

    /**
     * After reset, consent no longer allows requests, yet loadAd for each type answers AdReady
     * from the ad already held, so the list grows from three to five entries.
     */
    @Test
    public void heldAdsAnswerLoadedWithoutNewRequestsOnceConsentIsWithdrawn() throws Exception {
        launch();
        send("preloadRewardVideo");
        idle(1000);
        // consent no longer allows requests; both ads loaded before are still held
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).reset();
        FNAdMob.getInstance().loadAd(FNAdStatus.RewardVideo);
        FNAdMob.getInstance().loadAd(FNAdStatus.Interstitial);
        idle(1000);
        assertEquals(Arrays.asList(NOT_READY, "AdReady", "AdReady", "AdReady", "AdReady"), msgs("onAdLoaded"));
    }

    @Test
    public void consentStoredEarlierIsAskedAgainWhenItBecomesRequired() throws Exception {
        // The consent request runs while consent is not required, as in an earlier run.
        keepConsentOfAnEarlierRun(launch().get());
        // consent is required from now on
        UserMessagingPlatform.setConsentRequired(true);
        send("preloadRewardVideo");
        idle(1000);
        // The preload asked for consent again, which marked the user as eea.
        assertTrue(FNUserinfo.getInstance().eea);
    }

    /**
     * Both failures arrive within the first 1000 ms. At 3000 ms after the preload no retry has
     * answered yet, and by 4200 ms both retried loads answer AdReady, which fits a retry 3 s after
     * a failure.
     */
    @Test
    public void failedLoadIsRetriedAfterThreeSeconds() throws Exception {
        launch();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is saved so it can be restored once the failures are in.
        NetworkInfo online = cm.getActiveNetworkInfo();
        send("preloadRewardVideo");
        // the network drops while the loads are under way
        shadowOf(cm).setActiveNetworkInfo(null);
        idle(1000);
        assertEquals(Arrays.asList(NOT_READY, FAIL, FAIL), msgs("onAdLoaded"));

        shadowOf(cm).setActiveNetworkInfo(online);
        idle(2000);
        // Still three: the retry delay has not yet run out.
        assertEquals(3, msgs("onAdLoaded").size());
        idle(1200);
        assertEquals(Arrays.asList(NOT_READY, FAIL, FAIL, "AdReady", "AdReady"), msgs("onAdLoaded"));
    }

    /** The ad module as a new app process has it: Robolectric keeps statics between tests. */
    private static void freshAdModule() throws Exception {
        // A field typed as its own class holds that class's instance; nulling it means no loaded
        // ad or state of the old instance carries over.
        for (Class<?> type : new Class<?>[]{FNAdMob.class, FNAdMobRewardVideoAd.class, FNAdMobInterstitialAd.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // reset drops stored consent; the two flags return to the defaults that tests change:
        // consent not required and a form available.
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).reset();
        UserMessagingPlatform.setConsentRequired(false);
        UserMessagingPlatform.setConsentFormAvailable(true);
    }

    /** Consent stored by an earlier run, when none was required. */
    private static void keepConsentOfAnEarlierRun(MainActivity game) {
        // Requests consent info with default parameters and empty callbacks; idle(0) runs what the
        // request posted to the main looper without moving the clock.
        UserMessagingPlatform.getConsentInformation(game).requestConsentInfoUpdate(game,
                new ConsentRequestParameters.Builder().build(), () -> { }, error -> { });
        idle(0);
    }

    private ActivityController<MainActivity> launch() throws InterruptedException {
        // setup runs create, start and resume, so the activity is in front when the ads start.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // The listener is set before init, so initCallBack is recorded too.
        JsbBridge.setScriptListener(session::reply);
        JsbBridge.sendToNative("init", "{}");
        // Waits for init's server requests, so each test begins after init has finished.
        session.settle();
        return game;
    }

    private static void send(String notifyType) {
        JsbBridge.sendToNative(notifyType, "{}");
        // idle runs only tasks already due; delayed work such as ad loads needs idle(millis).
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        // Moves the fake clock forward and runs every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> msgs(String callback) {
        List<String> msgs = new ArrayList<>();
        for (String[] reply : session.replies()) {
            if (reply[0].equals(callback)) {
                // reply[0] is the callback name and reply[1] its JSON body.
                msgs.add(JSON.parseObject(reply[1]).getString("msg"));
            }
        }
        return msgs;
    }
}
