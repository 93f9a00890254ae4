package com.fensatec.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fensatec.libfloatwindow.FNFloatBallView;
import com.fensatec.sdkserver.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * One run of the app against the SDK server stand-in: collects the replies the bridge sends to
 * the script and lets the main looper and the network run between calls.
 */
public class GameSession implements AutoCloseable {
    public static final int SERVER_PORT = 17311;
    private final List<String[]> replies = new ArrayList<>();

    public static GameSession start() throws IOException {
        SdkServer.start(SERVER_PORT);
        return new GameSession();
    }

    /**
     * A session with no server on the manifest's port: every SDK request fails.
     */
    public static GameSession withoutServer() {
        SdkServer.stop();
        return new GameSession();
    }

    public synchronized void reply(String name, String json) {
        System.out.println("<< " + name + " " + json);
        replies.add(new String[]{name, json});
    }

    public synchronized List<String[]> replies() {
        return new ArrayList<>(replies);
    }

    /**
     * The last reply sent under this callback name, or null.
     */
    public synchronized String lastReply(String name) {
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (replies.get(i)[0].equals(name)) {
                return replies.get(i)[1];
            }
        }
        return null;
    }

    /**
     * Runs the main looper (advancing its clock) while network answers come in, about 2 s of
     * simulated and at most a few seconds of real time.
     */
    public void settle() throws InterruptedException {
        settle(Duration.ofSeconds(2));
    }

    public void settle(Duration simulated) throws InterruptedException {
        long steps = simulated.toMillis() / 50;
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until a reply under this callback name arrives (at most realMillis of
     * real time), and returns it, or null.
     */
    public String awaitReply(String name, long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (lastReply(name) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return lastReply(name);
    }

    /**
     * Plays the user of every screen the app started from the game: an SDK screen is opened and
     * closed with back; any other intent (browser, chooser, store) is printed, and one started for
     * a result (share, screen-capture consent) is cancelled: the game receives RESULT_CANCELED.
     */
    public void closeStartedScreens(Activity game) throws InterruptedException {
        IntentForResult started;
        while ((started = shadowOf(game).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            ComponentName component = intent.getComponent();
            if (component == null || !component.getClassName().startsWith("com.fensatec.")) {
                System.out.println("   [intent] " + intent.getAction() + " " + intent.getDataString());
                if (started.requestCode >= 0) {
                    System.out.println("   [result] RESULT_CANCELED for request " + started.requestCode);
                    shadowOf(game).receiveResult(intent, Activity.RESULT_CANCELED, null);
                    settle();
                }
                continue;
            }
            System.out.println("   [screen] " + component.getShortClassName() + " opened, closed with back");
            try {
                Class<? extends Activity> screen = Class.forName(component.getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
                settle();
                controller.get().onBackPressed();
                settle();
                controller.pause().stop().destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle();
        }
    }

    /**
     * Robolectric keeps the SDK's singletons between tests: a float ball left on an earlier
     * test's game activity never leaves, and the next game would get none.
     */
    public static void dropFloatBall() throws ReflectiveOperationException {
        Field ball = FNFloatBallView.class.getDeclaredField("view");
        ball.setAccessible(true);
        ball.set(FNFloatBallView.getInstance(), null);
    }

    public static List<String[]> readCalls(String file) throws IOException {
        List<String[]> calls = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            calls.add(space < 0 ? new String[]{line, "{}"}
                    : new String[]{line.substring(0, space), line.substring(space + 1).trim()});
        }
        return calls;
    }

    @Override
    public void close() {
        SdkServer.stop();
    }
}
