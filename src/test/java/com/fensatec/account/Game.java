package com.fensatec.account;

import static org.junit.Assert.assertNotNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.JsbBridge;
import com.fensatec.run.GameSession;
import com.fensatec.th.MainActivity;
import com.fensatec.user.FNUserinfo;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's side for the account tests (a JUnit rule): launches MainActivity against the server
 * stand-in and sends "init" before each test, then sends calls through JsbBridge waiting for the
 * next reply under a callback name; stops the server after each test.
 */
final class Game extends ExternalResource {
    GameSession session;
    MainActivity activity;

    @Override
    protected void before() throws Throwable {
        session = GameSession.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsbBridge.setScriptListener(session::reply);
        assertNotNull(call("init", "{}", "initCallBack"));
        // Robolectric keeps the SDK's singletons between tests: start signed out, with no float ball
        FNUserinfo.getInstance().resetUserInfo();
        GameSession.dropFloatBall();
        session.settle();
    }

    @Override
    protected void after() {
        session.close();
    }

    /** The next reply under callback to this call, or null after 30 s (retries take ~15 s). */
    JSONObject call(String notifyType, String json, String callback) throws InterruptedException {
        int before = count(callback);
        JsbBridge.sendToNative(notifyType, json);
        long end = System.currentTimeMillis() + 30000;
        while (count(callback) == before && System.currentTimeMillis() < end) {
            session.settle(Duration.ofMillis(100));
        }
        return count(callback) == before ? null : JSON.parseObject(session.lastReply(callback));
    }

    /** Sends a call that has no reply and lets the looper and the network run. */
    void send(String notifyType, String json) throws InterruptedException {
        JsbBridge.sendToNative(notifyType, json);
        session.settle();
    }

    JSONObject login() throws InterruptedException {
        return call("login", "{}", "loginCallBack");
    }

    int count(String callback) {
        int n = 0;
        for (String[] reply : session.replies()) {
            if (reply[0].equals(callback)) {
                n++;
            }
        }
        return n;
    }

    static int adjustCount() {
        return Adjust.getTrackedEvents().size();
    }

    /** The Adjust event tokens tracked since adjustCount() was from. */
    static List<String> adjustTokens(int from) {
        List<String> tokens = new ArrayList<>();
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        for (AdjustEvent event : events.subList(from, events.size())) {
            tokens.add(event.getEventToken());
        }
        return tokens;
    }
}
