/*
 * Drives the game activity under Robolectric through the JS bridge. The constructor builds
 * MainActivity from an optional launch intent and routes every script-side message into the
 * GameSession's reply log. It then sends "init" and requires an answer before any test step. call
 * and awaitReply poll that log, settling the session in 100 ms steps for up to 10 seconds, until
 * the count under a callback name grows. Activities started for a result are polled for the same
 * way and answered by feeding a result back to the activity; close ends the session.
 */
package com.fensatec.misc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.JsbBridge;
import com.fensatec.run.GameSession;
import com.fensatec.th.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

/**
 * The game after "init"; what the game activity starts for a result gets a system-like answer.
 */
final class MiscGame implements AutoCloseable {
    final GameSession session = GameSession.start();
    final MainActivity activity;

    MiscGame(Intent launch) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Set before "init" is sent, so the initCallBack reply the constructor waits for lands in
        // the session's log.
        JsbBridge.setScriptListener(session::reply);
        assertNotNull(call("init", "{}", "initCallBack"));
    }

    MiscGame() throws Exception {
        this(null);
    }

    /** The next reply under callback, or null after 10 s. */
    JSONObject call(String notifyType, String json, String callback) throws InterruptedException {
        // Counted before sending, so an older reply under the same name is not taken as the
        // answer: with two loginCallBack replies logged, only a third ends the wait.
        int before = count(callback);
        JsbBridge.sendToNative(notifyType, json);
        return awaitReply(callback, before);
    }

    int ret(String notifyType, String json, String callback) throws InterruptedException {
        // Throws NullPointerException when nothing arrives within 10 s, because call then returns
        // null.
        return call(notifyType, json, callback).getIntValue("ret");
    }

    JSONObject awaitReply(String callback, int before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (count(callback) == before && System.currentTimeMillis() < end) {
            session.settle(Duration.ofMillis(100));
        }
        // A grown count means the newest reply under the name is the answer, so that one is
        // parsed; an unchanged count gives null.
        return count(callback) == before ? null : JSON.parseObject(session.lastReply(callback));
    }

    void send(String notifyType, String json) throws InterruptedException {
        JsbBridge.sendToNative(notifyType, json);
        session.settle();
    }

    int count(String callback) {
        // Each logged reply is an array whose first element is the callback name.
        return (int) session.replies().stream().filter(reply -> reply[0].equals(callback)).count();
    }

    IntentForResult startedForResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(activity).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            session.settle(Duration.ofMillis(100));
        }
        // peek leaves the intent queued while polling; getNext removes it, so each
        // started-for-result intent is handed out once, or null after the timeout.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    void answer(IntentForResult started, int resultCode, Intent data) throws InterruptedException {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        session.settle();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Override
    public void close() {
        session.close();
    }
}
