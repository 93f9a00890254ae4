/* Stand-in for the ACE anti-cheat SDK's AnoSdk (com.gamesafe.ano): keeps the game id, the logged-in user, the foreground flag and the ioctl commands it got; static getters for tests. */
package com.gamesafe.ano;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnoSdk {
    private static final String TAG = "AnoSdk";

    private static volatile int gameId;
    private static volatile String gameKey;
    private static volatile boolean initialized;
    private static volatile int userEntryId;
    private static volatile String userId;
    private static volatile boolean resumed;
    private static final List<String> ioctlCommands = new CopyOnWriteArrayList<>();

    private AnoSdk() {
    }

    public static void initEx(int gameId, String gameKey) {
        AnoSdk.gameId = gameId;
        AnoSdk.gameKey = gameKey;
        initialized = true;
        Log.d(TAG, "initEx >> gameId:" + gameId);
    }

    /** entryId: the login channel (ACE's numbering); userId: the account id. */
    public static void setUserInfo(int entryId, String userId) {
        if (!initialized) {
            Log.e(TAG, "setUserInfo >> not initialized");
            return;
        }
        AnoSdk.userEntryId = entryId;
        AnoSdk.userId = userId;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void onResume() {
        resumed = true;
    }

    /** Returns "ok" for a command taken, null before initEx. */
    public static Object ioctl(String command) {
        if (!initialized) {
            Log.e(TAG, "ioctl >> not initialized: " + command);
            return null;
        }
        ioctlCommands.add(command);
        return "ok";
    }

    public static int getGameId() {
        return gameId;
    }

    public static String getUserId() {
        return userId;
    }

    public static int getUserEntryId() {
        return userEntryId;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static List<String> getIoctlCommands() {
        return Collections.unmodifiableList(new ArrayList<>(ioctlCommands));
    }
}
