/*
 * Exercises guest login, logout and account switching over JsbBridge, and logout from the float
 * window panel. Replies are compared with SdkServer's user records and requests, FNUserinfo state
 * and the float icon. The Game rule starts each test signed out with no float ball, so the first
 * login in a test is a fresh device sign-in.
 */
package com.fensatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.fensatec.libfloatwindow.FNFloatWindowActivity;
import com.fensatec.libfloatwindow.R;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.device_id.FNDeviceIdManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * login, logout and switch account through the bridge and the account panel.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final Game game = new Game();

    @Test
    public void loginSignsInTheDeviceAsGuest() throws Exception {
        // Counted before login so that adjustTokens returns only the events this login caused.
        int adjustEvents = Game.adjustCount();

        JSONObject reply = game.login();
        assertEquals(0, reply.getIntValue("ret"));
        String uid = reply.getString("fnUid");
        Map<String, String> user = SdkServer.user(uid);
        // The reply's token and nickname must equal what the server holds for that uid.
        assertEquals(user.get("token"), reply.getString("token"));
        assertEquals(user.get("nickname"), reply.getString("nickName"));
        assertEquals(1, reply.getIntValue("loginType"));
        assertEquals("fn_app_th", reply.getString("appId"));
        assertEquals(uid, FNUserinfo.getInstance().FnUid);
        // the device ids went to the server
        Map<String, String> request = SdkServer.requests("/sdk/login/device").get(0);
        // The guid sent must be the one FNDeviceIdManager holds for the device.
        assertEquals(FNDeviceIdManager.getInstance().getDeviceId(FNDeviceIdManager.Guid), request.get("guid"));
        // Only the keys are checked, because DrmDeviceId yields an empty string where MediaDrm
        // fails.
        assertTrue(request.containsKey("drm_id") && request.containsKey("android_id"));
        // a new user: registration and login reach the providers (Adjust's tokens); purchase recovery ran
        List<String> tokens = Game.adjustTokens(adjustEvents);
        assertTrue(tokens.toString(), tokens.contains("r4e5g6") && tokens.contains("l7o8g9"));
        assertEquals("40", SdkServer.requests("/sdk/report/pay_step").get(0).get("step"));
    }

    @Test
    public void loginFailsWhenServerRefusesOrIsUnreachable() throws Exception {
        // The first failure is the server refusing; the second, after stop(), is no server at all;
        // both must reply "fail", and Game.call waits up to 30 s to cover retries.
        SdkServer.refuse("/sdk/login/device", 110002, "unknown device");
        JSONObject reply = game.login();
        assertEquals("fail", reply.getString("msg"));
        assertEquals(-1, reply.getIntValue("ret"));

        SdkServer.stop();
        reply = game.call("login", "{}", "loginCallBack");
        assertEquals("fail", reply.getString("msg"));
    }

    @Test
    public void logoutClearsTheUserAndTellsTheGame() throws Exception {
        // Registered before login so that the logout reply reaches the game under
        // onLogoutCallBack.
        game.send("setLogoutListener", "{}");
        game.login();
        // Login shows the float icon, and logout must remove it from the view tree, so the later
        // check expects null and not merely a hidden view.
        assertTrue(game.activity.findViewById(R.id.fn_fl_icon).isShown());

        JSONObject reply = game.call("logout", "{}", "onLogoutCallBack");
        assertEquals(0, reply.getIntValue("ret"));
        assertFalse(FNUserinfo.getInstance().isLogin());
        // Lets the looper run so the icon's removal has happened before the lookup.
        game.session.settle();
        assertNull(game.activity.findViewById(R.id.fn_fl_icon));
    }

    @Test
    public void switchAccountAfterPanelLogoutAndSignInAsAnotherUser() throws Exception {
        game.send("setSwitchAccountListener", "{}");
        String first = game.login().getString("fnUid");
        // Baseline count, so only callbacks after this point are compared.
        int switches = game.count("onSwitchAccountCallBack");
        // panel logout, then the same device signs in as the same user: no switch
        panelLogout();
        // The same device signing in to the same server user gives no switch callback.
        assertEquals(first, game.login().getString("fnUid"));
        assertEquals(switches, game.count("onSwitchAccountCallBack"));

        // after the account is deleted the device signs in as a new user
        assertEquals(0, game.call("deleteAccount", "{}", "deleteAccountCallback").getIntValue("ret"));
        panelLogout();
        String second = game.login().getString("fnUid");
        assertNotEquals(first, second);
        // Exactly one switch callback, with ret 0, for the change of uid.
        assertEquals(switches + 1, game.count("onSwitchAccountCallBack"));
        assertEquals(0, JSONObject.parseObject(game.session.lastReply("onSwitchAccountCallBack")).getIntValue("ret"));
    }

    private void panelLogout() throws InterruptedException {
        // A fresh panel activity on each call; its logout icon signs out and finishes the panel.
        FNFloatWindowActivity panel = Robolectric.buildActivity(FNFloatWindowActivity.class).setup().get();
        panel.findViewById(R.id.fn_fl_logout_icon).performClick();
        assertTrue(panel.isFinishing());
        assertFalse(FNUserinfo.getInstance().isLogin());
        // Lets queued work from the logout run before the next login.
        game.session.settle();
    }
}
