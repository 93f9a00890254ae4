package com.fensatec.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fensatec.bridge.browser.BrowserBridge;
import com.fensatec.bridge.browser.BrowserWebView;
import com.fensatec.bridge.browser.BrowserWebViewLoader;
import com.fensatec.run.GameSession;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/**
 * The H5 game page's side of the bridge, done as its script does it: calls go to the page's
 * HybridAPI object (HybridAPI.sendNotifyToNative); every url the bridge loads into the web view
 * with a hash "#callback_base64json" is a reply, decoded and handed to the session.
 */
class BrowserPage {
    private final GameSession session;
    private String seenUrl;
    private int seenReloads;

    BrowserPage(GameSession session) {
        this.session = session;
    }

    static BrowserWebView webView() {
        return BrowserWebViewLoader.getInstance().getH5WebView();
    }

    /** HybridAPI.sendNotifyToNative(notifyType, message) from the page's script. */
    void call(String notifyType, String message) {
        BrowserBridge hybridApi = (BrowserBridge) shadowOf(webView())
                .getJavascriptInterface(BrowserBridge.BROWSER_API_NAME);
        hybridApi.sendNotifyToNative(notifyType, message);
    }

    void settle() throws InterruptedException {
        settle(Duration.ofSeconds(2));
    }

    /**
     * Runs the main looper one task at a time for about this much clock time (network answers
     * come in meanwhile), reading the url after each task so that no reply is overwritten unseen.
     */
    void settle(Duration simulated) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long i = 0; i < simulated.toMillis() / 50; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            runDueTasks(looper);
            Thread.sleep(10);
        }
        runDueTasks(looper);
    }

    private void runDueTasks(ShadowLooper looper) {
        readUrl();
        while (!looper.isIdle()) {
            looper.runOneTask();
            readUrl();
        }
    }

    private void readUrl() {
        BrowserWebView webView = webView();
        if (webView == null) {
            return;
        }
        int reloads = shadowOf(webView).getReloadInvocations();
        if (reloads != seenReloads) {
            seenReloads = reloads;
            System.out.println("-- page reloaded");
        }
        String url = webView.getUrl();
        // each loadUrl hands over a new string: the same reply sent twice is read twice
        if (url == null || url == seenUrl) {
            return;
        }
        seenUrl = url;
        int hash = url.indexOf('#');
        int sep = url.lastIndexOf('_');
        if (hash < 0 || sep < hash) {
            return;
        }
        byte[] json = Base64.getMimeDecoder().decode(url.substring(sep + 1));
        session.reply(url.substring(hash + 1, sep), new String(json, StandardCharsets.UTF_8));
    }
}
