/*
 * Tests the float ball on the game activity. After sign-in the ball shows by itself, and
 * setFloatingWindowEnable hides it with float_state 0 and shows it with 1. A tap expands it. A
 * drag ending past the middle docks it on the right edge with the small icon mirrored, and a tap
 * on the icon starts FNFloatWindowActivity. Logout hides it, and a new ball appears on the side
 * docked before.
 */
package com.fensatec.panel;

import static com.fensatec.panel.SignedInGame.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fensatec.libfloatwindow.FNFloatWindowActivity;
import com.fensatec.libfloatwindow.R;
import com.fensatec.run.GameSession;
import com.fensatec.th.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The float ball: shown after sign-in and by float_state, docked, remembered, opening the panel. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    /**
     * float_state 1 shows the ball.
     */
    private static final String SHOW = "{\"enable\":true,\"float_state\":1}";

    @Test
    public void ballShowsAfterLoginDocksRemembersAndOpensPanel() throws Exception {
        try (GameSession session = GameSession.start()) {
            MainActivity game = SignedInGame.start(session);
            // FN_OVERSEA_FLOAT_WINDOW_AUTO "true": shown by itself, collapsed to the edge icon
            View icon = game.findViewById(R.id.fn_fl_icon);
            View small = game.findViewById(R.id.fn_fl_sicon);
            // The ball is the icon's parent view, so visibility is checked there.
            View ball = (View) icon.getParent();
            assertEquals(View.VISIBLE, ball.getVisibility());
            send(session, "setFloatingWindowEnable", "{\"enable\":true,\"float_state\":0}");
            assertEquals(View.GONE, ball.getVisibility());
            send(session, "setFloatingWindowEnable", SHOW);
            assertEquals(View.VISIBLE, ball.getVisibility());

            // a tap expands it; dragged past the middle it docks on the right, the mirrored edge icon back
            small.performClick();
            // Expanded, the icon is fully opaque.
            assertEquals(1f, icon.getAlpha(), 0f);
            int width = game.getResources().getDisplayMetrics().widthPixels;
            long t = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            // The drag runs from x 10 through the middle to 60 px short of the right edge, with y
            // rising 10 px and time 20 ms per event.
            float[] xs = {10, width / 2f, width - 60, width - 60};
            for (int i = 0; i < actions.length; i++) {
                icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], 200 + 10 * i, 0));
            }
            // Three seconds lets the docking finish before positions are read.
            session.settle(Duration.ofSeconds(3));
            // Docked right, the left margin is screen width minus icon width; a 1080 px screen and
            // 120 px icon give 960.
            assertEquals(width - icon.getWidth(), margin(icon));
            assertEquals(1f, small.getAlpha(), 0f);
            // A 180-degree Y rotation mirrors the small icon for the right edge.
            assertEquals(180f, small.getRotationY(), 0f);

            icon.performClick();
            assertEquals(FNFloatWindowActivity.class.getName(),
                    shadowOf(game).getNextStartedActivity().getComponent().getClassName());

            // logout takes it away; a new ball comes back on the remembered side
            send(session, "logout", "{}");
            assertEquals(View.GONE, ball.getVisibility());
            send(session, "setFloatingWindowEnable", SHOW);
            ViewGroup content = game.findViewById(android.R.id.content);
            // The new ball is the last child added to the content view.
            View newBall = content.getChildAt(content.getChildCount() - 1);
            assertEquals(View.VISIBLE, newBall.getVisibility());
            // The same margin as before logout shows that the side was remembered.
            assertEquals(width - icon.getWidth(), margin(newBall.findViewById(R.id.fn_fl_icon)));
        }
    }

    private static int margin(View view) {
        // Works only while the icon sits in a RelativeLayout; other layout params would fail the
        // cast.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
    }
}
