/*
 * Drives the floating panel through the script bridge under Robolectric. Each test starts a
 * signed-in game with SignedInGame and sends setFloatingWindowEnable. It then builds the panel
 * activity from the intent the game started, clicks rows, and checks visibility, outgoing view
 * intents, server records and toasts. The session serves SDK requests and must be settled after
 * each click, so that main-looper work and network answers land before the assertions. The
 * customer-service test instead checks which AIHelp entrance was shown last, or which help URL
 * went to the web activity.
 */
package com.fensatec.panel;

import static com.fensatec.panel.SignedInGame.BASE;
import static com.fensatec.panel.SignedInGame.click;
import static com.fensatec.panel.SignedInGame.clickAndOpen;
import static com.fensatec.panel.SignedInGame.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fensatec.conf.AiHhelpCnf;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.conf.GameCnfV1;
import com.fensatec.libfloatwindow.FNFloatWindowActivity;
import com.fensatec.libfloatwindow.R;
import com.fensatec.run.GameSession;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.th.MainActivity;
import com.fensatec.ui.FNActivityManager;
import com.fensatec.ui.FNWebActivity;
import com.fensatec.user.FNUserinfo;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The overseas panel as setFloatingWindowEnable opens it, and showCustomerService from the script. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowPanelTest {

    /**
     * Takes one panel through its whole life in a fixed order: row visibility, Google bind, FAQ
     * entrances, follow links, site and privacy, and logout last, because logout finishes the
     * panel and ends the user's login.
     */
    @Test
    public void panelRowsFollowConfigAndEachWorks() throws Exception {
        try (GameSession session = GameSession.start()) {
            MainActivity game = SignedInGame.start(session);
            // Read right after sign-in because the logout at the end clears the login state; the
            // uid is needed for the bind record lookup and for the expected site URL.
            String uid = FNUserinfo.getInstance().FnUid;
            ActivityController<FNFloatWindowActivity> controller = openPanel(session, game);
            FNFloatWindowActivity panel = controller.get();
            // The panel registers itself as the activity handler when it is set up; the end of the
            // test checks that the handler is back to null after destroy.
            assertSame(panel, FNActivityManager.getInstance().getActivityHandler());
            // GP manifest and config: Google client id, links, privacy URL; no Kakao key, no TWITTER login
            for (int id : new int[]{R.id.fn_fl_bind_google, R.id.fn_fl_google_nobind, R.id.fn_fl_bind_fb, R.id.fn_site,
                    R.id.fn_fl_dot, R.id.fn_fl_follow, R.id.fn_fl_privacy, R.id.fn_fl_logout}) {
                assertEquals(View.VISIBLE, panel.findViewById(id).getVisibility());
            }
            for (int id : new int[]{R.id.fn_fl_google_bind, R.id.fn_fl_bind_kakao, R.id.fn_fl_bind_twitter}) {
                assertEquals(View.GONE, panel.findViewById(id).getVisibility());
            }

            // Google bind: the sign-in stand-in's account, bound on the server
            click(panel, R.id.fn_fl_bind_google);
            // Lets the bind request reach the server and its answer reach the main looper; without
            // it the row swap checked below would not have happened yet.
            session.settle();
            assertEquals(View.VISIBLE, panel.findViewById(R.id.fn_fl_google_bind).getVisibility());
            assertEquals(View.GONE, panel.findViewById(R.id.fn_fl_google_nobind).getVisibility());
            // The server keeps the bind in the user's record, and the key is asserted as it
            // stands.
            assertNotNull(SdkServer.user(uid).get("bind.9"));

            int[] faq = {R.id.fn_faq_account, R.id.fn_fl_faq_topup, R.id.fn_fl_faq_guides, R.id.fn_fl_faq_feedback, R.id.fn_fl_faq_other};
            // FAQ rows map in order to entrances E001 to E005, so index 0 expects "E001" and index
            // 4 expects "E005". Each check reads the newest entrance AIHelp recorded, so a click
            // that shows nothing would repeat the previous value and fail.
            for (int i = 0; i < faq.length; i++) {
                assertEquals(View.VISIBLE, panel.findViewById(faq[i]).getVisibility());
                click(panel, faq[i]);
                assertEquals("E00" + (i + 1), lastAiHelpEntrance());
            }

            // follow links open in the browser (no Facebook, Discord, ... app here)
            GameCnfV1 links = GameCnfV1.getInstance();
            // The two Facebook links are built from page and group ids in the game config, and the
            // rest are full URLs from it; urls and rows are matched by index.
            String[] urls = {"https://www.facebook.com/" + links.getFanPageId(), "https://www.facebook.com/" + links.getGroupId(),
                    links.getDiscordUrl(), links.getTwitterUrl(), links.getNaverUrl(), links.getKakaoUrl()};
            int[] rows = {R.id.fn_follow_fbfans, R.id.fn_follow_fbgroup, R.id.fn_follow_discord, R.id.fn_follow_twitter,
                    R.id.fn_follow_naver, R.id.fn_follow_kakao};
            for (int i = 0; i < rows.length; i++) {
                assertEquals(View.VISIBLE, panel.findViewById(rows[i]).getVisibility());
                // clickAndOpen also asserts that the started intent is ACTION_VIEW, so a row that
                // starts something other than a view intent fails here.
                assertEquals(urls[i], clickAndOpen(panel, rows[i]));
            }
            // the site (sign-in answer's home url) with user and role; the red dot goes; the visit reported
            assertEquals(BASE + "/site?appid=fn_app_th&uid=" + uid + "&roleid=r1&zoneid=3", clickAndOpen(panel, R.id.fn_site));
            assertEquals(View.GONE, panel.findViewById(R.id.fn_fl_dot).getVisibility());
            assertEquals(BASE + "/privacy.html", clickAndOpen(panel, R.id.fn_fl_privacy));
            // The visit report goes over the network, so it is checked only after settling; get(0)
            // expects it to be the first request on that path in this server run.
            session.settle();
            assertEquals("r1", SdkServer.requests("/sdk/report/gw").get(0).get("role_id"));

            // logout: user and ball leave, the game hears it, the panel closes
            View ball = (View) game.findViewById(R.id.fn_fl_icon).getParent();
            click(panel, R.id.fn_fl_logout_icon);
            session.settle();
            assertTrue(panel.isFinishing());
            assertFalse(FNUserinfo.getInstance().isLogin());
            assertEquals(View.GONE, ball.getVisibility());
            assertNotNull(session.lastReply("onLogoutCallBack"));
            // Robolectric does not run the lifecycle after finish(), so pause, stop and destroy
            // are driven by hand before checking that the handler is released.
            controller.pause().stop().destroy();
            assertNull(FNActivityManager.getInstance().getActivityHandler());
        }
    }

    /**
     * Builds the panel from the same intent but through a subclass that strips optional rows after
     * inflation; setup must still succeed and still show the follow section and the fan page row.
     */
    @Test
    public void panelOpensWithALayoutLackingTheOptionalRows() throws Exception {
        try (GameSession session = GameSession.start()) {
            MainActivity game = SignedInGame.start(session);
            send(session, "setFloatingWindowEnable", "{\"enable\":true}");
            // The intent comes from the game activity, so the panel gets whatever extras the game
            // put on it.
            Intent intent = shadowOf(game).getNextStartedActivity();
            FNFloatWindowActivity panel = Robolectric.buildActivity(PanelWithoutOptionalRows.class, intent).setup().get();
            assertEquals(View.VISIBLE, panel.findViewById(R.id.fn_fl_follow).getVisibility());
            assertEquals(View.VISIBLE, panel.findViewById(R.id.fn_follow_fbfans).getVisibility());
        }
    }

    /** The panel with a layout variant that has no Discord, Twitter, Naver or Kakao follow row and no Twitter bind row. */
    public static class PanelWithoutOptionalRows extends FNFloatWindowActivity {
        /**
         * Rows are removed right after the real layout is inflated, so any later lookup of these
         * ids inside the panel returns null.
         */
        @Override
        public void setContentView(int layoutResID) {
            super.setContentView(layoutResID);
            for (int id : new int[]{R.id.fn_follow_discord, R.id.fn_follow_twitter, R.id.fn_follow_naver,
                    R.id.fn_follow_kakao, R.id.fn_fl_bind_twitter}) {
                // Every id here must exist in the inflated layout; if one did not, row would be
                // null and the next line would throw.
                View row = findViewById(id);
                ((ViewGroup) row.getParent()).removeView(row);
            }
        }
    }

    /**
     * Two refusals in turn on the same panel; the toast read is always the latest one, so each
     * click must be settled before its assertion.
     */
    @Test
    public void bindFailureCodesShowTheirToasts() throws Exception {
        try (GameSession session = GameSession.start()) {
            FNFloatWindowActivity panel = openPanel(session, SignedInGame.start(session)).get();
            // Makes the bind path answer with this code and message; the panel picks its toast
            // from the code.
            SdkServer.refuse("/sdk/account/bind", 110127, "bound to another user");
            click(panel, R.id.fn_fl_bind_google);
            session.settle();
            assertEquals(panel.getString(R.string.fn_fl_already_binded), ShadowToast.getTextOfLatestToast());
            // this panel has no tip dialog for 110130: the plain failure toast
            SdkServer.refuse("/sdk/account/bind", 110130, "type already bound");
            click(panel, R.id.fn_fl_bind_google);
            session.settle();
            assertEquals(panel.getString(R.string.fn_fl_bindfailed), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Sends showCustomerService twice with the same params: first with AIHelp configured by init,
     * then after the config's AIHelp appid is emptied, which sends the call to the web help page.
     */
    @Test
    public void showCustomerServiceOpensAiHelpOrTheHelpPage() throws Exception {
        try (GameSession session = GameSession.start()) {
            MainActivity game = SignedInGame.start(session);
            String params = "{\"direct_send\":\"pay issue\"}";
            send(session, "showCustomerService", params);
            assertTrue(session.lastReply("showCustomerServiceCallBack").contains("\"ret\":0"));
            // With AIHelp set up, this call shows entrance E005, the same entrance as the last FAQ
            // row in the panel test.
            assertEquals("E005", lastAiHelpEntrance());

            // a config without AIHelp: the SDK's help page (FN_CUSTOMER_HELP_*) in the web view
            ConfigHelp.initConfig(new JSONObject().put("aihelp", new JSONObject().put("appid", "")));
            send(session, "showCustomerService", params);
            Intent intent = shadowOf(game).getNextStartedActivity();
            // The help URL carries game and SDK fields, then uid, role id, role name and zone from
            // reportOpenId, and direct_send URL-encoded, so the space in "pay issue" becomes %20.
            String url = BASE + "/help?game_code=th&platform=android&sdk_version=3.2&sdk_edition=oversea&uid="
                    + FNUserinfo.getInstance().FnUid + "&role_id=r1&role_name=Hero&zone_id=3&direct_send=pay%20issue";
            assertEquals(FNWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(url, intent.getStringExtra(FNWebActivity.EXTRA_URL));
            // the server's config back
            send(session, "init", "{}");
            for (int i = 0; i < 20 && AiHhelpCnf.getInstance().getAppid().isEmpty(); i++) {
                session.settle();
            }
        }
    }

    /**
     * Enabling the float window makes the game start the panel activity. The intent is checked to
     * name the panel class, then the activity is built from it and taken through setup to a
     * resumed, visible state.
     */
    private static ActivityController<FNFloatWindowActivity> openPanel(GameSession session, MainActivity game) throws Exception {
        send(session, "setFloatingWindowEnable", "{\"enable\":true}");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FNFloatWindowActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FNFloatWindowActivity.class, intent).setup();
    }

    /**
     * Returns the newest entrance; it throws if AIHelp has shown none, because index size - 1 is
     * then -1.
     */
    static String lastAiHelpEntrance() {
        List<String> shown = AIHelpSupport.getShownEntrances();
        return shown.get(shown.size() - 1);
    }
}
