package com.fensatec.browser;

import static org.junit.Assert.assertFalse;

import com.fensatec.bridge.browser.BrowserApplication;
import com.fensatec.bridge.browser.FNBrowserActivity;
import com.fensatec.run.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The README's H5 start command: starts the SDK server stand-in, launches FNBrowserActivity under
 * BrowserApplication, plays the page's calls from a file (-Dcalls=..., one "notifyType {json}" a
 * line) into HybridAPI and prints every reply decoded from the url hash. The screens the host
 * starts are played as the Cocos runner plays them (GameSession.closeStartedScreens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApplication.class)
public class BrowserGameRunner {

    @Test
    public void run() throws Exception {
        String callFile = System.getProperty("calls", "src/test/resources/calls/browser.txt");
        try (GameSession session = GameSession.start()) {
            ActivityController<FNBrowserActivity> host = Robolectric.buildActivity(FNBrowserActivity.class).setup();
            BrowserPage page = new BrowserPage(session);
            page.settle();
            System.out.println("-- page: " + BrowserPage.webView().getUrl());
            for (String[] call : GameSession.readCalls(callFile)) {
                System.out.println(">> " + call[0] + " " + call[1]);
                page.call(call[0], call[1]);
                page.settle();
                session.closeStartedScreens(host.get());
                page.settle();
            }
            host.pause().stop().destroy();
            assertFalse("no reply from the bridge", session.replies().isEmpty());
        }
    }
}
