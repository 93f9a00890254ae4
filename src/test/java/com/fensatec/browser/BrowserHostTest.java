/*
 * Tests the H5 host. FNBrowserActivity takes its web view from the process-wide
 * BrowserWebViewLoader, loads the link from R.string.fn_game_h5_main_link and becomes FNContext's
 * game activity; BrowserPage calls HybridAPI and decodes the replies from the url hash into the
 * session. The @Before method clears the loader's static instance before each test. The tests
 * cover the page held at alpha 0.01 until init, a call made before any activity runs once one
 * starts, restart reloading the page, and the web view following the activity's lifecycle.
 */
package com.fensatec.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fensatec.FNContext;
import com.fensatec.bridge.R;
import com.fensatec.bridge.browser.BrowserApplication;
import com.fensatec.bridge.browser.BrowserWebView;
import com.fensatec.bridge.browser.BrowserWebViewLoader;
import com.fensatec.bridge.browser.FNBrowserActivity;
import com.fensatec.run.GameSession;
import com.fensatec.sdkserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The browser (H5) variant: FNBrowserActivity hosts the loader's web view under BrowserApplication,
 * the page calls HybridAPI and reads the replies from the url hash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApplication.class)
public class BrowserHostTest {

    /** The loader is a process-wide singleton; each test starts with a new one, as a new process does. */
    @Before
    public void newLoader() throws Exception {
        // instance is a private static field, cleared by reflection.
        Field instance = BrowserWebViewLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void initAndSystemInfoRepliesReachThePageAsUrlHash() throws Exception {
        try (GameSession session = GameSession.start()) {
            FNBrowserActivity activity = Robolectric.buildActivity(FNBrowserActivity.class).setup().get();
            assertSame(activity, FNContext.getInstance().getGameActivity());
            BrowserWebView webView = BrowserPage.webView();
            String link = activity.getString(R.string.fn_game_h5_main_link);
            assertEquals(link, webView.getUrl());
            // Before the game calls init, the page is kept almost invisible at alpha 0.01.
            assertEquals(0.01f, webView.getAlpha(), 0f);
            // the page has the native bridge: it may not read local files
            assertFalse(webView.getSettings().getAllowFileAccess());
            assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
            assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());

            BrowserPage page = new BrowserPage(session);
            page.call("init", "{}");
            page.call("getSystemInfo", "{}");
            page.settle();
            assertEquals(0, JSON.parseObject(session.lastReply("initCallBack")).getIntValue("ret"));
            JSONObject info = JSON.parseObject(session.lastReply("getSystemInfoCallBack"));
            assertEquals(0, info.getIntValue("ret"));
            assertEquals("GP", info.getString("platform"));
            // The replies are loaded as the main link plus a "#" hash.
            assertTrue(webView.getUrl().startsWith(link + "#"));
            // the game asked for init: the page is shown
            assertEquals(1f, webView.getAlpha(), 0f);
        }
    }

    /**
     * The loader builds and loads the web view with the application context before any activity
     * exists. An init made then gets no reply and sends no /sdk/init request until
     * FNBrowserActivity starts.
     */
    @Test
    public void callBeforeGameActivityIsQueuedAndRunsOnEntering() throws Exception {
        try (GameSession session = GameSession.start()) {
            BrowserWebViewLoader loader = BrowserWebViewLoader.getInstance();
            BrowserWebView prepared = loader.initH5WebView(RuntimeEnvironment.getApplication());
            loader.loadGameUrl();
            BrowserPage page = new BrowserPage(session);
            page.call("init", "{}");
            page.settle();
            assertNull(session.lastReply("initCallBack"));
            assertTrue(SdkServer.requests("/sdk/init").isEmpty());

            Robolectric.buildActivity(FNBrowserActivity.class).setup();
            // The activity takes the prepared web view instead of building another.
            assertSame(prepared, loader.getH5WebView());
            String reply = null;
            // Up to five settles, each about 2 s of clock, give the queued init time to finish.
            for (int i = 0; i < 5 && reply == null; i++) {
                page.settle();
                reply = session.lastReply("initCallBack");
            }
            assertNotNull(reply);
            assertEquals(0, JSON.parseObject(reply).getIntValue("ret"));
            assertEquals(1f, prepared.getAlpha(), 0f);
        }
    }

    @Test
    public void restartReloadsThePage() throws Exception {
        try (GameSession session = GameSession.start()) {
            Robolectric.buildActivity(FNBrowserActivity.class).setup();
            BrowserPage page = new BrowserPage(session);
            page.call("restart", "{}");
            page.settle();
            // restart reloads the page exactly once, counted by the web view's shadow.
            assertEquals(1, shadowOf(BrowserPage.webView()).getReloadInvocations());
        }
    }

    /**
     * Resume, pause and destroy of the host reach the web view; after destroy the loader holds
     * none, and a new host builds one that loads the main link again.
     */
    @Test
    public void webViewFollowsTheActivityAndANewHostLoadsThePageAgain() throws Exception {
        ActivityController<FNBrowserActivity> host = Robolectric.buildActivity(FNBrowserActivity.class).setup();
        BrowserWebView first = BrowserPage.webView();
        assertTrue(shadowOf(first).wasOnResumeCalled());
        host.pause();
        assertTrue(shadowOf(first).wasOnPauseCalled());
        host.stop().destroy();
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertNull(BrowserPage.webView());

        FNBrowserActivity again = Robolectric.buildActivity(FNBrowserActivity.class).setup().get();
        assertEquals(again.getString(R.string.fn_game_h5_main_link), BrowserPage.webView().getUrl());
    }
}
