package com.fensatec.run;

import static org.junit.Assert.assertFalse;

import com.cocos.lib.JsbBridge;
import com.fensatec.th.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The README's start command: starts the SDK server stand-in, launches MainActivity under
 * MyApplication, plays the script's calls from a file (-Dcalls=..., one "notifyType {json}" a
 * line) through JsbBridge and prints every reply the bridge sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosGameRunner {

    @Test
    public void run() throws Exception {
        String callFile = System.getProperty("calls", "src/test/resources/calls/cocos.txt");
        try (GameSession session = GameSession.start()) {
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            JsbBridge.setScriptListener((name, json) -> session.reply(name, json));
            session.settle();
            for (String[] call : GameSession.readCalls(callFile)) {
                System.out.println(">> " + call[0] + " " + call[1]);
                JsbBridge.sendToNative(call[0], call[1]);
                session.settle();
                session.closeStartedScreens(game);
            }
            List<String[]> replies = session.replies();
            assertFalse("no reply from the bridge", replies.isEmpty());
        }
    }
}
