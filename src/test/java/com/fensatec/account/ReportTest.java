/*
 * Checks the role and event reports the game sends over JsbBridge. Each test sends a report with
 * Game.send, which settles the looper and network, then reads the latest request to the matching
 * SdkServer path and the local FNUserinfo role. It also checks the Adjust or Firebase events the
 * report triggers. ROLE is a full role payload, so tests that need a current role report it first.
 */
package com.fensatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fensatec.sdkserver.SdkServer;
import com.fensatec.user.FNUserinfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * reportOpenId, reportLevelUp, reportAnalytics and reportActivityBehavior.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * The field types are mixed: is_gs and zoneRegion are JSON numbers while level and zone_id are
     * strings, yet the server receives every one as a string.
     */
    private static final String ROLE = "{\"user_id\":\"cp1\",\"zone_id\":\"3\",\"role_id\":\"r1\","
            + "\"role_name\":\"Hero\",\"level\":\"5\",\"is_gs\":1,\"zoneRegion\":2}";
    @Rule
    public final Game game = new Game();

    @Test
    public void reportOpenIdReportsTheRoleAndANewRoleOnce() throws Exception {
        game.login();
        int adjustEvents = Game.adjustCount();
        game.send("reportOpenId", ROLE);
        Map<String, String> report = last("/sdk/role/report");
        assertEquals("3", report.get("zone_id"));
        assertEquals("r1", report.get("role_id"));
        assertEquals("5", report.get("level"));
        assertEquals("1", report.get("is_gs"));
        // The game's zoneRegion key reaches the server as zone_region.
        assertEquals("2", report.get("zone_region"));
        assertEquals("r1", FNUserinfo.getRoleinfo().RoleId);
        // the same role again is not new: onCreateRole (Adjust's create_role) only once
        game.send("reportOpenId", ROLE);
        // Both reports reach the server, even though only the first counts as a new role.
        assertEquals(2, SdkServer.requests("/sdk/role/report").size());
        assertEquals(1, Collections.frequency(Game.adjustTokens(adjustEvents), "c0r1e2"));
    }

    @Test
    public void reportOpenIdDefaultsWhatTheGameLeavesOut() throws Exception {
        game.login();
        game.send("reportOpenId", "{\"user_id\":\"cp1\",\"zone_id\":\"3\",\"role_id\":\"r1\"}");
        Map<String, String> report = last("/sdk/role/report");
        // A missing is_gs is sent as "0".
        assertEquals("0", report.get("is_gs"));
        // no zoneRegion from the game: the user's region from the sign-in
        assertEquals(String.valueOf(FNUserinfo.getInstance().getZoneRegion()), report.get("zone_region"));
    }

    @Test
    public void reportLevelUpReportsTheNewLevel() throws Exception {
        game.login();
        // Level-up needs a current role, and its role_id comes from the role reported here.
        game.send("reportOpenId", ROLE);
        // Baseline, so the event checked is the first one logged by the level-up.
        int firebaseEvents = FirebaseAnalytics.getLoggedEvents().size();
        game.send("reportLevelUp", "{\"level\":6}");
        Map<String, String> report = last("/sdk/role/levelup");
        assertEquals("r1", report.get("role_id"));
        assertEquals("6", report.get("level"));
        // The local role's level is updated to the new level as well.
        assertEquals(6, FNUserinfo.getRoleinfo().Level);
        // onPlayerLevelUp: Firebase's level event
        assertEquals("level_up_6", FirebaseAnalytics.getLoggedEvents().get(firebaseEvents).name);
    }

    @Test
    public void reportAnalyticsSendsTheFunnelStep() throws Exception {
        // No login is needed, since the funnel step is sent while signed out, with type "1".
        game.send("reportAnalytics", "{\"step\":3}");
        Map<String, String> report = last("/sdk/report/funnel");
        assertEquals("1", report.get("type"));
        assertEquals("3", report.get("step"));
    }

    @Test
    public void reportActivityBehaviorSendsTheActivity() throws Exception {
        game.login();
        game.send("reportOpenId", ROLE);
        game.send("reportActivityBehavior", "{\"scene\":\"lobby\",\"activity_id\":\"a7\","
                + "\"activity_action\":\"join\",\"progress\":\"40\",\"activity_rank\":\"\"}");
        Map<String, String> report = last("/sdk/report/activity");
        // role_id is not in the payload; it comes from the role reported before.
        assertEquals("r1", report.get("role_id"));
        assertEquals("lobby", report.get("scene"));
        assertEquals("a7", report.get("activity_id"));
        assertEquals("40", report.get("progress"));
        // an empty rank counts as 1
        assertEquals("1", report.get("activity_rank"));
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> requests = SdkServer.requests(path);
        // Fails with the path named, instead of an index error, when no request was made.
        assertFalse(path + " not requested", requests.isEmpty());
        return requests.get(requests.size() - 1);
    }
}
