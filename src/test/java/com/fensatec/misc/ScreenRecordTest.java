/*
 * Tests screen recording through the screenRecord request. Start makes the game activity start the
 * consent screen for a result under REQUEST_CODE_RECORD. The test answers with a built projection
 * token or a cancel, and the start outcome arrives on screenRecordListener. Stop replies with the
 * video path, or with ERROR_NOT_RECORDING when nothing was started.
 */
package com.fensatec.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.fensatec.record.FNScreenRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Proxy;

/**
 * screenRecord start/stop: the screen-capture consent comes back as the game activity's result.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    private static final String STOP = "{\"event\":\"stop\"}";
    private static final String LISTENER = "screenRecordListener";

    @Test
    public void recordsTheScreenToAFile() throws Exception {
        try (MiscGame game = new MiscGame()) {
            game.answer(askConsent(game), Activity.RESULT_OK, grantedProjection());
            // The start reply only comes once consent is answered and nothing was logged before
            // it, so the wait counts from zero.
            JSONObject started = game.awaitReply(LISTENER, 0);
            assertEquals("start", started.getString("event"));
            assertEquals(0, started.getIntValue("ret"));

            // call counts the start reply already logged, so only the stop reply ends this wait.
            JSONObject stopped = game.call("screenRecord", STOP, LISTENER);
            assertEquals(0, stopped.getIntValue("ret"));
            String path = stopped.getString("videoPath");
            // The recording is written under the activity's cache directory as an .mp4; the path
            // doubles as the assertion message.
            assertTrue(path, path.startsWith(game.activity.getCacheDir().getAbsolutePath()) && path.endsWith(".mp4"));
        }
    }

    @Test
    public void stopBeforeStartAnswersNotRecording() throws Exception {
        try (MiscGame game = new MiscGame()) {
            assertEquals(FNScreenRecorder.ERROR_NOT_RECORDING, game.ret("screenRecord", STOP, LISTENER));
        }
    }

    @Test
    public void refusedConsentAnswersPermissionDenied() throws Exception {
        try (MiscGame game = new MiscGame()) {
            game.answer(askConsent(game), Activity.RESULT_CANCELED, null);
            assertEquals(FNScreenRecorder.ERROR_PERMISSION_DENIED, game.awaitReply(LISTENER, 0).getIntValue("ret"));
        }
    }

    private static IntentForResult askConsent(MiscGame game) throws Exception {
        // send rather than call: start answers only after consent, so call would wait out its
        // timeout.
        game.send("screenRecord", "{\"event\":\"start\"}");
        IntentForResult consent = game.startedForResult();
        assertEquals(FNScreenRecorder.REQUEST_CODE_RECORD, consent.requestCode);
        return consent;
    }

    /**
     * What the system's consent screen returns: the MediaProjection token as a binder extra.
     */
    private static Intent grantedProjection() {
        Binder token = new Binder();
        // The proxy answers asBinder with the token and applyVirtualDisplayFlags with its first
        // argument unchanged. Other methods get true when they return boolean, 0 when they return
        // int, and null otherwise.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getName().equals("applyVirtualDisplayFlags") ? args[0]
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? (Object) 0 : null);
        // Attaching the proxy as the token's local interface means code that turns the binder back
        // into an IMediaProjection gets the proxy in-process.
        token.attachInterface((IMediaProjection) projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The platform's extra key for the projection token in a consent result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
