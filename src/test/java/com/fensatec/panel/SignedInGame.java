package com.fensatec.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cocos.lib.JsbBridge;
import com.fensatec.run.GameSession;
import com.fensatec.th.MainActivity;

import org.robolectric.Robolectric;


/** The game as the script drives it before the panels are used: started, signed in, role reported. */
final class SignedInGame {
    static final String BASE = "http://127.0.0.1:" + GameSession.SERVER_PORT;

    private SignedInGame() {
    }

    static MainActivity start(GameSession session) throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsbBridge.setScriptListener(session::reply);
        // an earlier test's user and ball leave; a ball on a destroyed game activity never does
        send(session, "logout", "{}");
        GameSession.dropFloatBall();
        JsbBridge.sendToNative("init", "{}");
        assertNotNull(session.awaitReply("initCallBack", 10000));
        JsbBridge.sendToNative("setLogoutListener", "{}");
        JsbBridge.sendToNative("login", "{}");
        assertNotNull(session.awaitReply("loginCallBack", 10000));
        send(session, "reportOpenId", "{\"user_id\":\"u1\",\"zone_id\":\"3\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"level\":\"5\"}");
        shadowOf(game).clearNextStartedActivities();
        return game;
    }

    static void send(GameSession session, String call, String json) throws InterruptedException {
        JsbBridge.sendToNative(call, json);
        session.settle();
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Clicks the row and returns the URL of the view intent it started from the activity. */
    static String clickAndOpen(Activity activity, int id) {
        click(activity, id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
