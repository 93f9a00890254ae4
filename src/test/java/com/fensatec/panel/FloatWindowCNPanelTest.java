/*
 * Tests the mainland float panel, built directly on top of a signed-in game. The first test checks
 * that the rows are visible and that WeChat binding toasts a failure. It also checks the customer
 * service entrance and the privacy link, and the QQ group link taken from config. Then it checks
 * the public-account picture dialog, and that deleting the account drops the server user, logs out
 * and finishes the panel. The second test uses WithoutPicture and a server that refuses deletion,
 * so each of those paths only toasts.
 */
package com.fensatec.panel;

import static com.fensatec.panel.FloatWindowPanelTest.lastAiHelpEntrance;
import static com.fensatec.panel.SignedInGame.BASE;
import static com.fensatec.panel.SignedInGame.click;
import static com.fensatec.panel.SignedInGame.clickAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensatec.conf.ConfigHelp;
import com.fensatec.libfloatwindow.FNFloatWindowCNActivity;
import com.fensatec.libfloatwindow.R;
import com.fensatec.run.GameSession;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.th.MainActivity;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The mainland panel (opened when FNSdk.isOversea() is false; started directly here). */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowCNPanelTest {

    @Test
    public void cnPanelRowsWorkAndDeleteAccountLogsOut() throws Exception {
        try (GameSession session = GameSession.start()) {
            MainActivity game = SignedInGame.start(session);
            // Kept so the server user can be looked up after deletion.
            String uid = FNUserinfo.getInstance().FnUid;
            FNFloatWindowCNActivity panel = Robolectric.buildActivity(FNFloatWindowCNActivity.class).setup().get();
            for (int id : new int[]{R.id.fn_fl_bind_account, R.id.fn_fl_weixin_nobind, R.id.fn_fl_tel_nobind, R.id.fn_fl_faq,
                    R.id.fn_fl_follow, R.id.fn_fl_del_account_icon, R.id.fn_fl_privacy}) {
                assertEquals(View.VISIBLE, panel.findViewById(id).getVisibility());
            }

            // no WeChat or phone sign-in SDK here: the not-supported answer's failure toast
            click(panel, R.id.fn_fl_bind_weixin);
            session.settle();
            assertEquals(panel.getString(R.string.fn_fl_bindfailed), ShadowToast.getTextOfLatestToast());
            click(panel, R.id.fn_fl_faq_contact_cs);
            // The contact row opens the help entrance with code "E005".
            assertEquals("E005", lastAiHelpEntrance());
            // clickAndOpen returns the URL the row opened; the privacy page sits under BASE.
            assertEquals(BASE + "/privacy.html", clickAndOpen(panel, R.id.fn_fl_privacy));

            String qq = "https://qm.qq.com/q/fensatecth";
            // The QQ link is in config only for this click and is cleared right after, so later
            // lookups see it empty; the started intent is read after the reset.
            ConfigHelp.initConfig(new JSONObject().put("game_conf", new JSONObject().put("qq_group_url", qq)));
            click(panel, R.id.fn_qq_group);
            ConfigHelp.initConfig(new JSONObject().put("game_conf", new JSONObject().put("qq_group_url", "")));
            assertEquals(qq, shadowOf(game).getNextStartedActivity().getDataString());

            click(panel, R.id.fn_wx_public_accounts);
            // The dialog's first content child holds the picture as its second child.
            ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            assertNotNull(((BitmapDrawable) ((ImageView) box.getChildAt(1)).getDrawable()).getBitmap());

            // delete account: confirm, the server drops the user, then logout closes the panel
            click(panel, R.id.fn_fl_del_account_icon);
            Dialog confirm = ShadowDialog.getLatestDialog();
            // performClick returns true only when a click listener handled it.
            assertTrue(confirm.findViewById(R.id.fn_fw_bt_confirm).performClick());
            // Three seconds covers the delete request and the logout that follows.
            session.settle(Duration.ofSeconds(3));
            assertEquals(panel.getString(R.string.fn_fl_logoff_tip_success), ShadowToast.getTextOfLatestToast());
            // The server no longer knows the uid.
            assertNull(SdkServer.user(uid));
            assertFalse(FNUserinfo.getInstance().isLogin());
            assertTrue(panel.isFinishing());
        }
    }

    @Test
    public void deleteFailureEmptyQqGroupAndMissingPictureOnlyToast() throws Exception {
        try (GameSession session = GameSession.start()) {
            MainActivity game = SignedInGame.start(session);
            FNFloatWindowCNActivity panel = Robolectric.buildActivity(WithoutPicture.class).setup().get();
            // The delete endpoint now fails with code 50000 and "server busy".
            SdkServer.refuse("/sdk/account/delete", 50000, "server busy");
            click(panel, R.id.fn_fl_del_account_icon);
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fn_fw_bt_confirm).performClick());
            session.settle(Duration.ofSeconds(3));
            assertEquals(panel.getString(R.string.fn_fl_logoff_tip_fail), ShadowToast.getTextOfLatestToast());
            // Still signed in and the panel still open: a failed delete logs nothing out.
            assertTrue(FNUserinfo.getInstance().isLogin());
            assertFalse(panel.isFinishing());

            // the server config has no QQ group link
            click(panel, R.id.fn_qq_group);
            session.settle();
            assertEquals("QQ群暂未开通，请联系客服咨询~", ShadowToast.getTextOfLatestToast());
            // An empty QQ link starts no activity.
            assertNull(shadowOf(game).getNextStartedActivity());
            click(panel, R.id.fn_wx_public_accounts);
            session.settle();
            assertEquals("公众号暂未开通，请联系客服咨询~", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Its resource lookups by name find nothing, as in a build without fn_float_public_accounts_pic. */
    public static class WithoutPicture extends FNFloatWindowCNActivity {
        /**
         * Only the package name changes; every other behaviour is the panel's own.
         */
        @Override
        public String getPackageName() {
            return "com.fensatec.nopicture";
        }
    }
}
