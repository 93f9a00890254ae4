/*
 * Tests a set of small game requests through MiscGame. Most answer a ret on their own callback.
 * Those that open something are checked through the next intent the game activity started, which
 * started() also removes. Site and link URLs are built on ConfigHelp.getSdkBaseUrl(), so the
 * expected strings are derived from it.
 */
package com.fensatec.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.alibaba.fastjson.JSONObject;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.ui.FNWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * launchReview, launchAppMarket, checkGoToSite, goToSite, openLink, vibrateShort and the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void reviewFlowAndPlayStorePage() throws Exception {
        try (MiscGame game = new MiscGame()) {
            assertEquals(0, game.ret("launchReview", "{}", "launchReviewCallBack"));
            game.send("launchAppMarket", "{}");
            // The market URI carries the app's package id.
            assertEquals("market://details?id=com.fensatec.th.android", game.started().getDataString());
        }
    }

    @Test
    public void goToSiteOpensTheHomeUrl() throws Exception {
        try (MiscGame game = new MiscGame()) {
            assertTrue(game.call("checkGoToSite", "{}", "checkGoToSiteCallBack").getBooleanValue("canGoToSite"));
            assertEquals(0, game.ret("goToSite", "{}", "goToSiteCallBack"));
            // Without a url, goToSite opens the base URL plus "/site".
            assertEquals(ConfigHelp.getSdkBaseUrl() + "/site", game.started().getDataString());
            // The report to /sdk/report/gw reaches the server only after another settle following
            // the reply.
            game.session.settle();
            assertEquals(1, SdkServer.requests("/sdk/report/gw").size());
        }
    }

    @Test
    public void goToSiteRefusesALinkThatFailsCheckLink() throws Exception {
        try (MiscGame game = new MiscGame()) {
            // An ftp URL fails the link check: ret -1 and no activity started.
            assertEquals(-1, game.ret("goToSite", "{\"url\":\"ftp://th.example/x\"}", "goToSiteCallBack"));
            assertNull(game.started());
        }
    }

    @Test
    public void openLinkOpensTheSceneLinkInTheAppOrTheBrowser() throws Exception {
        try (MiscGame game = new MiscGame()) {
            assertEquals(0, game.ret("openLink", "{\"scene\":\"notice\",\"extra\":{\"from\":\"mail\"}}", "openLinkCallBack"));
            // The scene's link gets the extra entries appended as query parameters and opens
            // inside FNWebActivity through EXTRA_URL.
            assertEquals(ConfigHelp.getSdkBaseUrl() + "/site?scene=notice&from=mail", game.started().getStringExtra(FNWebActivity.EXTRA_URL));

            // With inApp false, the link is the data of a plain view intent instead.
            assertEquals(0, game.ret("openLink", "{\"scene\":\"discord\",\"inApp\":false}", "openLinkCallBack"));
            assertEquals("https://discord.gg/fensatec-th", game.started().getDataString());
        }
    }

    @Test
    public void openLinkFailsForASceneWithoutLink() throws Exception {
        try (MiscGame game = new MiscGame()) {
            // "shop" has no link, so -1 and nothing is started.
            assertEquals(-1, game.ret("openLink", "{\"scene\":\"shop\"}", "openLinkCallBack"));
            assertNull(game.started());
        }
    }

    @Test
    public void vibrateShortVibratesForTheGivenTime() throws Exception {
        try (MiscGame game = new MiscGame()) {
            // send without waiting for a reply; the shadow vibrator records the 30 ms duration it
            // was given.
            game.send("vibrateShort", "{\"type\":\"heavy\",\"millisecond\":30}");
            assertEquals(30, shadowOf(game.activity.getSystemService(Vibrator.class)).getMilliseconds());
        }
    }

    @Test
    public void clipboardHoldsWhatTheGameSet() throws Exception {
        try (MiscGame game = new MiscGame()) {
            // An empty clipboard answers -1 on get, and a set without data answers -1 too.
            assertEquals(-1, game.ret("getClipboardData", "{}", "getClipboardDataCallBack"));
            assertEquals(-1, game.ret("setClipboardData", "{}", "setClipboardDataCallBack"));
            assertEquals(0, game.ret("setClipboardData", "{\"data\":\"INV7\"}", "setClipboardDataCallBack"));
            JSONObject reply = game.call("getClipboardData", "{}", "getClipboardDataCallBack");
            assertEquals(0, reply.getIntValue("ret"));
            assertEquals("INV7", reply.getString("data"));
        }
    }
}
