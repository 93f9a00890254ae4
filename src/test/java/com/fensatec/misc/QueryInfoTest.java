/*
 * Checks the queryInfo types 0 to 8, plus the Facebook friend list. Every query goes through
 * query(), which builds the request JSON and asserts that the reply echoes the type. data() parses
 * replies whose data field is itself a JSON string. The first test launches with a deep link and a
 * push extra, so types 4 and 8 have something to return. The Facebook tests sign a second user in
 * under a changed Android ID first, so the friend list has someone to contain.
 */
package com.fensatec.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.fensatec.libfloatwindow.FNFloatWindowActivity;
import com.fensatec.libfloatwindow.R;
import com.fensatec.sdkserver.SdkServer;
import com.fensatec.th.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * queryInfo types 0-8, each answered on queryInfoCallBack with its type.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryInfoTest {

    @Test
    public void answersEachInfoType() throws Exception {
        // The data URI's query "invite=INV42" is what type 8 returns verbatim, and push_stat's
        // push_id "p7" is what type 4 returns.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("fensatec-th://open?invite=INV42")).putExtra("push_stat", "{\"push_id\":\"p7\"}");
        try (MiscGame game = new MiscGame(launch)) {
            // Types 6 and 7 derive from this uid: the invite code is "INV" plus the uid, so uid
            // 123 gives INV123 and a link ending "referrer=INV123".
            String uid = game.call("login", "{}", "loginCallBack").getString("fnUid");
            // A reward video is preloaded first; after that, type 1 answers 1.
            game.send("preloadRewardVideo", "{}");
            assertEquals(1, query(game, 1, "").getIntValue("data"));
            assertTrue(query(game, 2, "").getString("data").contains("\"eea\":false"));
            // "you cheat" comes back as "you *****": the masked word keeps its length, five
            // letters to five asterisks.
            assertEquals("you *****", data(query(game, 3, "{\"content\":\"you cheat\"}")).getString("content"));
            assertEquals("p7", data(query(game, 4, "")).getString("push_id"));
            assertFalse(query(game, 5, "").getString("data").isEmpty());
            assertTrue(data(query(game, 6, "{\"scene\":\"invite\"}")).getString("link").endsWith("referrer=INV" + uid));
            assertEquals("INV" + uid, data(query(game, 7, "")).getString("invite_code"));
            assertEquals("invite=INV42", query(game, 8, "").getString("data"));
        }
    }

    @Test
    public void facebookFriendsOfAUserBoundWithFacebook() throws Exception {
        try (MiscGame game = new MiscGame()) {
            // The friend's Facebook user id is what type 0's list has to contain later.
            String friendId = friendSignsInOnAnotherPhone();
            String uid = game.call("login", "{}", "loginCallBack").getString("fnUid");
            // The panel's bind-Facebook row starts the Facebook login for a result; answering it
            // RESULT_OK with no data completes the binding.
            Robolectric.buildActivity(FNFloatWindowActivity.class).setup().get().findViewById(R.id.fn_fl_bind_fb).performClick();
            game.answer(game.startedForResult(), Activity.RESULT_OK, null);
            // After binding, the server stores the Facebook user id under the user's "bind.6" key.
            assertEquals(AccessToken.getCurrentAccessToken().getUserId(), SdkServer.user(uid).get("bind.6"));
            assertTrue(query(game, 0, "").getJSONArray("data").stream().anyMatch(f -> friendId.equals(((JSONObject) f).getString("id"))));
        }
    }

    @Test
    public void facebookFriendsNeedAFacebookUser() throws Exception {
        try (MiscGame game = new MiscGame()) {
            // Logging out first makes the next login a non-Facebook one, so type 0 answers with a
            // msg instead of a friend list.
            game.send("logout", "{}");
            game.call("login", "{}", "loginCallBack");
            assertEquals("facebook not signed in", query(game, 0, "").getString("msg"));
        }
    }

    @Test
    public void unknownTypeIsNotAnswered() throws Exception {
        try (MiscGame game = new MiscGame()) {
            // send rather than call: no reply is expected, and call would wait out the full 10 s.
            game.send("queryInfo", "{\"type\":9}");
            assertNull(game.session.lastReply("queryInfoCallBack"));
        }
    }

    private static JSONObject query(MiscGame game, int type, String extra) throws InterruptedException {
        // extraParam is inlined raw, so extra must already be JSON, and an empty extra leaves the
        // key out; type 3 with {"content":"you cheat"} becomes
        // {"type":3,"extraParam":{"content":"you cheat"}}.
        JSONObject reply = game.call("queryInfo", "{\"type\":" + type + (extra.isEmpty() ? "" : ",\"extraParam\":" + extra) + "}", "queryInfoCallBack");
        assertEquals(type, reply.getIntValue("type"));
        return reply;
    }

    private static JSONObject data(JSONObject reply) {
        // The data field holds JSON as a string, so it is parsed a second time.
        return JSONObject.parseObject(reply.getString("data"));
    }

    /** Another player signs in to Facebook in the game on their phone. */
    private static String friendSignsInOnAnotherPhone() {
        Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = phone.getContentResolver();
        String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        // The Android ID is swapped so the sign-in counts as another phone, then restored below so
        // the test's own game keeps its ID.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "friend-phone");
        CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, null);
        LoginManager.getInstance().logInWithReadPermissions(phone, Collections.singletonList("user_friends"));
        // Feeds the login activity's OK result straight into the callback manager instead of
        // waiting for a started activity.
        callbackManager.onActivityResult(0xface, Activity.RESULT_OK, null);
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, androidId);
        // The current access token now belongs to the friend, so its user id identifies them.
        return AccessToken.getCurrentAccessToken().getUserId();
    }
}
