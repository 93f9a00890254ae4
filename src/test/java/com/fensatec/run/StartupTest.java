/*
 * Drives the app's startup under Robolectric: building MainActivity registers it with FNContext
 * and hides the game view behind a splash, and an init message sent through JsbBridge is answered
 * on the initCallBack channel. The first test runs with a server and checks ret 0, the recorded
 * /sdk/init request, the filled config holders and the view coming back once the splash delay
 * passes; the second runs without a server and expects ret -1.
 */
package com.fensatec.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.cocos.lib.JsbBridge;
import com.fensatec.FNContext;
import com.fensatec.conf.AiHhelpCnf;
import com.fensatec.conf.GameCnfV1;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.th.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start (MyApplication, MainActivity, splash, bridge) and the script's init call.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startShowsSplashAndInitFetchesConfig() throws Exception {
        // The session is AutoCloseable, so try-with-resources closes it when the test ends, even
        // after a failed assertion.
        try (GameSession session = GameSession.start()) {
            // setup() drives create, start, resume and visible, so the activity's startup code has
            // run before the checks below.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertSame(activity, FNContext.getInstance().getGameActivity());
            // the splash is the window background while the game view is hidden, for 5 s
            assertTrue(activity.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
            ViewGroup surfaceParent = findSurfaceParent(activity);
            assertEquals(View.INVISIBLE, surfaceParent.getVisibility());

            // The listener is set before init is sent, so the reply reaches session.reply, where
            // awaitReply can find it.
            JsbBridge.setScriptListener(session::reply);
            JsbBridge.sendToNative("init", "{}");
            String reply = session.awaitReply("initCallBack", 10000);
            assertNotNull(reply);
            assertEquals(0, JSON.parseObject(reply).getIntValue("ret"));
            // At least one request to the /sdk/init path must have been recorded by the server.
            assertFalse(SdkServer.requests("/sdk/init").isEmpty());
            // the config the server ships reached the holders the panels read
            assertFalse(AiHhelpCnf.getInstance().getAppid().isEmpty());
            assertFalse(GameCnfV1.getInstance().getDiscordUrl().isEmpty());
            assertTrue(FNContext.hasCustomerService);

            // init shows the game view again; the splash clears after 5 s
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // The idle call above moved the paused main looper's clock 6 s, past the 5 s splash
            // delay, so the posts that show the view have run.
            assertEquals(View.VISIBLE, surfaceParent.getVisibility());
        }
    }

    @Test
    public void initAnswersFailureWhenServerUnreachable() throws Exception {
        // With no server the init request fails, so the reply carries ret -1; the 30 s wait gives
        // that failure time to arrive.
        GameSession session = GameSession.withoutServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        JsbBridge.setScriptListener(session::reply);
        JsbBridge.sendToNative("init", "{}");
        String reply = session.awaitReply("initCallBack", 30000);
        assertNotNull(reply);
        assertEquals(-1, JSON.parseObject(reply).getIntValue("ret"));
    }

    /**
     * Takes the first child of the android.R.id.content frame, the root of the activity's own
     * layout; the cast throws if that child is not a ViewGroup.
     */
    private static ViewGroup findSurfaceParent(MainActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
