/*
 * Checks that bridge calls made during a play session reach Adjust, Firebase Analytics and AnoSdk
 * with the event tokens, values and ids the app's config gives. Each test starts a GameSession,
 * launches MainActivity with launch and plays notify types with play, which settles the session
 * after each call. The sizes of the tracked event lists are taken first, so tokens and
 * firebaseNames look only at events added after that point. launch and play are also used by
 * PushTest.
 */
package com.fensatec.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alibaba.fastjson.JSON;
import com.cocos.lib.JsbBridge;
import com.fensatec.FNAdjustInfo;
import com.fensatec.libadjust.FNAdjust;
import com.fensatec.purchase.FNOrderInfo;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.purchase.FNPurchaseManager;
import com.fensatec.run.GameSession;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.th.MainActivity;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.gamesafe.ano.AnoSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adjust, Firebase Analytics and ACE as a play session through the bridge drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void playSessionReachesAdjustFirebaseAndAce() throws Exception {
        try (GameSession session = GameSession.start()) {
            // Counted before launch, so the events the launch itself sends are included.
            int adjustFrom = Adjust.getTrackedEvents().size();
            int firebaseFrom = FirebaseAnalytics.getLoggedEvents().size();
            launch(session);
            play(session, "init", "getAdjustId", "login");
            play(session, "reportOpenId {\"user_id\":\"u1\",\"zone_id\":\"3\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"level\":\"5\"}",
                    "reportLevelUp {\"level\":6}");
            // one online period with the game in front
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            session.settle();

            String adid = Adjust.getAdid();
            // The same adid is returned to the script and sent with the device login request.
            assertEquals(adid, JSON.parseObject(session.lastReply("getAdjustIdCallBack")).getString("adjustId"));
            assertEquals(adid, SdkServer.requests("/sdk/login/device").get(0).get("adjust_id"));
            // active, register, login, create role, game time: the config's tokens
            assertEquals(Arrays.asList("a1c2t3", "r4e5g6", "l7o8g9", "c0r1e2", "g3t4m5"), tokens(adjustFrom));
            // adjustFrom + 4 is the fifth event, the game-time one; its duration is the 60 s idled
            // above.
            assertEquals("60", Adjust.getTrackedEvents().get(adjustFrom + 4).getCallbackParameters().get("duration"));
            assertEquals("60", SdkServer.requests("/sdk/report/online").get(0).get("seconds"));
            assertEquals(Arrays.asList("Registration", "login", "level_up_6"), firebaseNames(firebaseFrom));

            // These ids come from the app's configuration; only equality is checked.
            assertEquals(30271, AnoSdk.getGameId());
            assertEquals(FNUserinfo.getInstance().FnUid, AnoSdk.getUserId());
            assertEquals(99, AnoSdk.getUserEntryId());
            // The activity is still in front, so AnoSdk is in the resumed state.
            assertTrue(AnoSdk.isResumed());
        }
    }

    @Test
    public void settledPurchaseReachesAdjustAndFirebase() throws Exception {
        try (GameSession session = GameSession.start()) {
            launch(session);
            play(session, "init", "login");
            // Counted after login, so only the purchase's Firebase events are compared.
            int firebaseFrom = FirebaseAnalytics.getLoggedEvents().size();
            FNOrderResult order = FNOrderResult.getInstance();
            // The amount 1999 reaches Adjust as revenue 19.99, that is, divided by 100.
            order.onOrderStart(new FNOrderInfo("gem_1280", "th_pack_1999", 1999, "1280 Gems", "gems", "cp1"), 11);
            order.onOrderCreated("o1999");
            // the pay channel's success callback
            FNPurchaseManager.getInstance().onSuccess(order);

            AdjustEvent pay = Adjust.getTrackedEvents().get(Adjust.getTrackedEvents().size() - 1);
            assertEquals("p6a7y8", pay.getEventToken());
            assertEquals(19.99, pay.getRevenue(), 1e-9);
            assertEquals("o1999", pay.getOrderId());
            // first charge (FNSdk.onReportFirebase), purchase, the 10 USD cumulative threshold
            assertEquals(Arrays.asList("first_purchase", "purchase", "cumulative_pay_10"), firebaseNames(firebaseFrom));
            // firebaseFrom + 2 is cumulative_pay_10; its value is 19.99, the only order so far.
            assertEquals(19.99f, FirebaseAnalytics.getLoggedEvents().get(firebaseFrom + 2).params.getFloat("value"), 1e-6);

            // a config without a pay token: the next order sends no Adjust event
            FNAdjustInfo.payToken = "";
            int adjustCount = Adjust.getTrackedEvents().size();
            FNPurchaseManager.getInstance().onSuccess(order);
            // With an empty token, the count of tracked events stays the same.
            assertEquals(adjustCount, Adjust.getTrackedEvents().size());
            // payToken is static, so it is restored for later tests.
            FNAdjustInfo.payToken = pay.getEventToken();
        }
    }

    /**
     * A secret of three parts is rejected: init throws IllegalArgumentException, and its message
     * ends with the part count, 3.
     */
    @Test
    public void badAdjustSecretStopsAdjustInit() throws Exception {
        Field cache = FNUtils.class.getDeclaredField("sMetaData");
        cache.setAccessible(true);
        Bundle meta = (Bundle) cache.get(null);
        String secret = meta.getString("FN_ADJUST_SECRET");
        meta.putString("FN_ADJUST_SECRET", "1-284615937-1172309544");
        try {
            FNAdjust.getInstance().init();
            fail("init accepted a secret of three parts");
        } catch (IllegalArgumentException e) {
            assertEquals("FN_ADJUST_SECRET NULL OR ERROR : 3", e.getMessage());
        } finally {
            // The cached meta-data is process-wide, so the real secret goes back in finally.
            meta.putString("FN_ADJUST_SECRET", secret);
        }
    }

    /**
     * Unlike RewardedAdTest's launch, this one sends no init; callers play "init" themselves.
     */
    static void launch(GameSession session) {
        Robolectric.buildActivity(MainActivity.class).setup();
        JsbBridge.setScriptListener(session::reply);
    }

    /** Plays the script's calls ("notifyType {json}") through the bridge. */
    static void play(GameSession session, String... calls) throws InterruptedException {
        for (String call : calls) {
            // Splits at the first space: "reportLevelUp {\"level\":6}" sends reportLevelUp with
            // {"level":6}; a call with no space, such as "login", sends "{}".
            int space = call.indexOf(' ');
            JsbBridge.sendToNative(space < 0 ? call : call.substring(0, space), space < 0 ? "{}" : call.substring(space + 1));
            // Settling after each call lets its server requests finish before the next call.
            session.settle();
        }
    }

    private static List<String> tokens(int from) {
        List<String> tokens = new ArrayList<>();
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        // Only events added since index from are read.
        for (AdjustEvent event : events.subList(from, events.size())) {
            tokens.add(event.getEventToken());
        }
        return tokens;
    }

    private static List<String> firebaseNames(int from) {
        List<String> names = new ArrayList<>();
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        for (FirebaseAnalytics.LoggedEvent event : events.subList(from, events.size())) {
            names.add(event.name);
        }
        return names;
    }
}
