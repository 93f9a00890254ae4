/*
 * Tests push handling. pushMessage ops go through the bridge to SdkServer's push store, the FCM
 * token is bound to the user at login, and push_stat is reported both from a launch intent and
 * from FcmMessageService. AnalyticsTest's launch and play drive the bridge, and rets reads the ret
 * of every pushMessageCallBack.
 */
package com.fensatec.analytics;

import static com.fensatec.analytics.AnalyticsTest.launch;
import static com.fensatec.analytics.AnalyticsTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.cocos.lib.JsbBridge;
import com.fensatec.libfirebase.FcmMessageService;
import com.fensatec.run.GameSession;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.th.MainActivity;
import com.fensatec.user.FNUserinfo;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Push: pushMessage through the bridge, the FCM token bind, and push_stat on arrival and on click.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * %s completes the push_id; the tests pass 3 for the launch intent and 2 for a received
     * message, so the reports can be told apart.
     */
    private static final String STAT = "{\"push_id\":\"p%s\",\"content_id\":\"c1\",\"msg_id\":\"m1\"}";

    /**
     * Plays five ops: an instant push to the user, daily added then updated, and energy added then
     * deleted; each answers ret 0.
     */
    @Test
    public void pushMessageSchedulesPushesOnTheServer() throws Exception {
        try (GameSession session = GameSession.start()) {
            launch(session);
            play(session, "init", "login",
                    "pushMessage {\"opType\":\"instant\",\"title\":\"Hi\",\"content\":\"Come back\"}",
                    "pushMessage {\"opType\":\"add\",\"templateId\":\"daily\",\"params\":[{\"lv\":\"6\"}],\"delay\":60}",
                    "pushMessage {\"opType\":\"update\",\"templateId\":\"daily\",\"delay\":120,\"extra\":0}",
                    "pushMessage {\"opType\":\"add\",\"templateId\":\"energy\"}",
                    "pushMessage {\"opType\":\"del\",\"templateId\":\"energy\"}");
            String uid = FNUserinfo.getInstance().FnUid;
            assertEquals(uid, SdkServer.instantPushes().get(0).get("target_uid"));
            Map<String, Map<String, String>> scheduled = SdkServer.pushes(uid);
            // Only daily remains: energy was deleted after being added.
            assertEquals(Collections.singleton("daily"), scheduled.keySet());
            // The update replaced the added delay of 60 with 120.
            assertEquals("120", scheduled.get("daily").get("delay"));
            assertEquals("0", scheduled.get("daily").get("is_repeat"));
            assertEquals(Arrays.asList(0, 0, 0, 0, 0), rets(session));
        }
    }

    @Test
    public void tokenIsBoundAndStatsAreReported() throws Exception {
        try (GameSession session = GameSession.start()) {
            // Cleared so the launch happens before sign-in.
            FNUserinfo.getInstance().resetUserInfo();
            // the game opened from a push notification, before sign-in
            Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("push_stat", String.format(STAT, 3))).setup();
            JsbBridge.setScriptListener(session::reply);
            play(session, "init");
            // The push_stat from the intent is held until login.
            assertTrue(SdkServer.requests("/sdk/push/stat").isEmpty());

            play(session, "login");
            Map<String, String> click = SdkServer.requests("/sdk/push/stat").get(0);
            assertEquals("p3", click.get("push_id"));
            // The stat from the launch intent is reported with opr 3.
            assertEquals("3", click.get("opr"));
            String uid = FNUserinfo.getInstance().FnUid;
            // The FCM token is bound to the signed-in user at login.
            assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), SdkServer.user(uid).get("push_token"));

            FcmMessageService fcm = Robolectric.setupService(FcmMessageService.class);
            fcm.onMessageReceived(new RemoteMessage(Collections.singletonMap("push_stat", String.format(STAT, 2)), null));
            fcm.onMessageReceived(new RemoteMessage(Collections.singletonMap("push_stat", "{not json"), null));
            fcm.onNewToken("");
            session.settle();
            List<Map<String, String>> stats = SdkServer.requests("/sdk/push/stat");
            // Two stats: the message with malformed push_stat adds none.
            assertEquals(2, stats.size());
            assertEquals("2", stats.get(1).get("opr"));
            // Only the bind at login; the empty token passed to onNewToken adds no request.
            assertEquals(1, SdkServer.requests("/sdk/push/bind").size());
        }
    }

    /**
     * An add without templateId and an instant push without title both answer ret -1 and reach no
     * server endpoint.
     */
    @Test
    public void pushMessageWithoutTemplateOrTitleIsRefused() throws Exception {
        try (GameSession session = GameSession.start()) {
            launch(session);
            play(session, "init", "login",
                    "pushMessage {\"opType\":\"add\",\"params\":[{\"lv\":\"6\"}]}",
                    "pushMessage {\"opType\":\"instant\",\"content\":\"Come back\"}");
            assertEquals(Arrays.asList(-1, -1), rets(session));
            assertTrue(SdkServer.requests("/sdk/push/add").isEmpty());
            assertTrue(SdkServer.requests("/sdk/push/instant").isEmpty());
        }
    }

    /**
     * Collects ret in the order the callbacks arrived.
     */
    private static List<Integer> rets(GameSession session) {
        List<Integer> rets = new ArrayList<>();
        for (String[] reply : session.replies()) {
            if (reply[0].equals("pushMessageCallBack")) {
                rets.add(JSON.parseObject(reply[1]).getIntValue("ret"));
            }
        }
        return rets;
    }
}
