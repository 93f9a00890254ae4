/*
 * Covers the bridge calls that answer with device and SDK data or that end the app. Replies are
 * compared with Build, the package info, FNDeviceIdManager, FNUserinfo and Adjust. The exit calls
 * are checked through Robolectric's shadows for the started activity and the process kill. None of
 * the tests sign in.
 */
package com.fensatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.adjust.sdk.Adjust;
import com.alibaba.fastjson.JSONObject;
import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.th.MainActivity;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.device_id.FNDeviceIdManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * getSystemInfo, getUserInfo, getAdjustId, restart and exitGame.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoAndExitTest {
    @Rule
    public final Game game = new Game();

    @Test
    public void getSystemInfoDescribesDevicePackageAndSdk() throws Exception {
        JSONObject reply = game.call("getSystemInfo", "{}", "getSystemInfoCallBack");
        assertEquals(0, reply.getIntValue("ret"));
        assertEquals(Build.BRAND, reply.getString("brand"));
        // "gp_th" is the channel id this build reports in both the system info and the user info.
        assertEquals("gp_th", reply.getString("channelId"));
        String versionName = game.activity.getPackageManager()
                .getPackageInfo(game.activity.getPackageName(), 0).versionName;
        assertEquals(versionName, reply.getString("versionName"));
        assertEquals(FNDeviceIdManager.getInstance().getDeviceId(FNDeviceIdManager.Guid), reply.getString("guid"));
        // sdkInfo is a JSON string inside the reply, so it is parsed separately.
        JSONObject sdkInfo = JSONObject.parseObject(reply.getString("sdkInfo"));
        assertEquals(FNUserinfo.getInstance().getDeviceId(), sdkInfo.getString("fn_deviceid"));
        // fn_deviceid must be filled, not merely equal to an empty FNUserinfo value.
        assertFalse(sdkInfo.getString("fn_deviceid").isEmpty());
    }

    @Test
    public void getUserInfoAndGetAdjustIdAnswer() throws Exception {
        JSONObject user = game.call("getUserInfo", "{}", "getUserInfoCallBack");
        assertEquals(0, user.getIntValue("ret"));
        assertEquals("gp_th", user.getString("channelId"));
        JSONObject adjust = game.call("getAdjustId", "{}", "getAdjustIdCallBack");
        assertEquals(0, adjust.getIntValue("ret"));
        assertEquals(Adjust.getAdid(), adjust.getString("adjustId"));
    }

    @Test
    public void restartStartsTheMainActivityAfreshAndEndsTheProcess() throws Exception {
        game.send("restart", "{}");
        // restart starts MainActivity with FLAG_ACTIVITY_CLEAR_TASK and sets restartShowLogin
        // before killing the process, so the flag is already stored when the next launch reads it.
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(SharedPreUtil.getBoolean(game.activity, "restartShowLogin", false));
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitGameFinishesTheActivityAndEndsTheProcess() throws Exception {
        game.send("exitGame", "{}");
        // The activity is finished as well as the process being killed.
        assertTrue(game.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
