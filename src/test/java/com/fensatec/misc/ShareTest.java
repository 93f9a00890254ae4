/*
 * Tests shareAppMessage on its two paths. The "native" channel starts the system chooser for a
 * result around a send intent carrying desc as text. Any other channel, here "facebook", asks the
 * server for the scene's share info, then starts the share dialog with a referrer link and desc as
 * the quote. In both cases shareCallBack answers only after the started activity's result is fed
 * back.
 */
package com.fensatec.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fensatec.sdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * shareAppMessage on GP: "native" through the system chooser, other channels through Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The %s slot takes the channel through String.format.
     */
    private static final String SHARE = "{\"url\":\"https://th.example/s\",\"sceneid\":\"invite\",\"desc\":\"Play TH with me\",\"channel\":\"%s\"}";

    @Test
    public void nativeShareAnswersWhenTheChooserReturns() throws Exception {
        try (MiscGame game = new MiscGame()) {
            game.send("shareAppMessage", String.format(SHARE, "native"));
            IntentForResult chooser = game.startedForResult();
            // The chooser wraps the actual send intent in EXTRA_INTENT.
            Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Play TH with me", send.getStringExtra(Intent.EXTRA_TEXT));
            // Nothing has answered yet: the reply waits for the chooser's result.
            assertNull(game.session.lastReply("shareCallBack"));

            game.answer(chooser, Activity.RESULT_OK, null);
            assertEquals(0, game.awaitReply("shareCallBack", 0).getIntValue("ret"));
        }
    }

    @Test
    public void facebookShareSharesTheSceneLink() throws Exception {
        try (MiscGame game = new MiscGame()) {
            String uid = game.call("login", "{}", "loginCallBack").getString("fnUid");
            game.send("shareAppMessage", String.format(SHARE, "facebook"));
            // The request's sceneid goes to the server as "scene" on /sdk/share/info.
            assertEquals("invite", SdkServer.requests("/sdk/share/info").get(0).get("scene"));
            IntentForResult dialog = game.startedForResult();
            // The link ends with "&referrer=INV" plus the uid, so uid 42 gives "&referrer=INV42".
            assertTrue(dialog.intent.getStringExtra("link").endsWith("&referrer=INV" + uid));
            assertEquals("Play TH with me", dialog.intent.getStringExtra("quote"));

            game.answer(dialog, Activity.RESULT_OK, null);
            assertEquals(0, game.awaitReply("shareCallBack", 0).getIntValue("ret"));
        }
    }

    @Test
    public void facebookShareCancelledAnswersFailure() throws Exception {
        try (MiscGame game = new MiscGame()) {
            game.send("shareAppMessage", String.format(SHARE, "facebook"));
            game.answer(game.startedForResult(), Activity.RESULT_CANCELED, null);
            // A cancelled share dialog answers -1.
            assertEquals(-1, game.awaitReply("shareCallBack", 0).getIntValue("ret"));
        }
    }
}
