/*
 * Checks bindAccount and deleteAccount through the Game rule. Each test signs in as a guest, or
 * deliberately stays signed out, sends the call over the bridge, and compares the reply with
 * SdkServer's user record and FNUserinfo's bind state.
 */
package com.fensatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.user.FNUserinfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * bindAccount and deleteAccount.
 */
@RunWith(RobolectricTestRunner.class)
public class BindDeleteTest {
    @Rule
    public final Game game = new Game();

    @Test
    public void bindAccountBindsTheGoogleAccount() throws Exception {
        String uid = game.login().getString("fnUid");
        // A fresh guest starts without bind type "9", so the later true check shows that the bind
        // took effect.
        assertFalse(FNUserinfo.getInstance().checkBindStatus("9"));

        JSONObject reply = game.call("bindAccount", "{}", "bindAccountCallback");
        assertEquals(0, reply.getIntValue("ret"));
        String openId = JSONObject.parseObject(reply.getString("data")).getString("openid");
        // The server stores the bind under "bind.9" with the openid that the reply returned.
        assertEquals(openId, SdkServer.user(uid).get("bind.9"));
        assertTrue(FNUserinfo.getInstance().checkBindStatus("9"));
    }

    @Test
    public void bindAccountRefusedByTheServerFails() throws Exception {
        game.login();
        // A refusal on the bind path must give ret -1 and leave the local bind state unchanged.
        SdkServer.refuse("/sdk/account/bind", 110127, "bound to another user");
        assertEquals(-1, game.call("bindAccount", "{}", "bindAccountCallback").getIntValue("ret"));
        assertFalse(FNUserinfo.getInstance().checkBindStatus("9"));
    }

    @Test
    public void deleteAccountDeletesTheUserOnTheServer() throws Exception {
        String uid = game.login().getString("fnUid");
        JSONObject reply = game.call("deleteAccount", "{}", "deleteAccountCallback");
        assertEquals(0, reply.getIntValue("ret"));
        // A null user record means the server removed the account.
        assertNull(SdkServer.user(uid));
    }

    @Test
    public void deleteAccountRefusedWithoutSignIn() throws Exception {
        // There is no login first, so the user is still signed out from the rule's before() and
        // the delete is refused.
        JSONObject reply = game.call("deleteAccount", "{}", "deleteAccountCallback");
        assertEquals(-1, reply.getIntValue("ret"));
    }
}
