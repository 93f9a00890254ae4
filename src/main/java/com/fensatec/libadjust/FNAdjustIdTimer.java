/*
 * Finds the Adjust id by first checking the persisted SharedPreferences value and then asking
 * Adjust directly. If neither is available, it retries every second on the UI thread handler. The
 * first non-empty id is persisted and written to FNAdjustInfo. It is then delivered to the
 * registered notifier, and the account missions are queued.
 */
package com.fensatec.libadjust;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;
import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.common.log.FNLog;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.user.FNUserinfo;

public class FNAdjustIdTimer {
    private static final String TAG = "FNAdjustIdTimer";

    /**
     * Retry delay in milliseconds between attempts.
     */
    private static final long DURATION_PERIOD = 1000;
    /**
     * One shared runnable: each run calls fetchAdjustId, which re-posts it while the id is still
     * empty.
     */
    static Runnable runnable = new OnlineTimer();

    private static void start() {
        FNContext.getInstance().getUiThreadHandler().postDelayed(runnable, DURATION_PERIOD);
    }

    static void fetchAdjustId() {
        FNLog.d(TAG, "fetchAdjustId >> ");
        Context context = FNContext.getInstance().getApplicationContext();

        // Order matters: a persisted id takes precedence over whatever Adjust currently reports.
        String adjustId = SharedPreUtil.getString(context, "adjustId", ""); // 已持久化的adjustId优先使用
        if (TextUtils.isEmpty(adjustId)) {
            adjustId = Adjust.getAdid();
        }

        if (TextUtils.isEmpty(adjustId)) {
            FNLog.w(TAG, "fetchAdjustId >> empty");
            // Schedules another attempt after one second. Polling continues until an id is found.
            start();
        } else {
            // Persists only when nothing is stored yet, so a stored id is never overwritten.
            if (TextUtils.isEmpty(SharedPreUtil.getString(context, "adjustId", ""))) {
                SharedPreUtil.putString(context, "adjustId", adjustId);
                FNLog.i(TAG, "fetchAdjustId 持久化存储 adjustId:"+adjustId);
            }
            FNAdjustInfo.adjustId = adjustId;
            FNLog.d(TAG, "fetchAdjustId > not empty:" + FNAdjustInfo.adjustId);

            if (FNNotifierMgr.getAdjustIDNotifier() != null)
                FNNotifierMgr.getAdjustIDNotifier().onResult(adjustId);
            // The sync mission is queued only when a user is logged in, but the account query is
            // queued every time an id is found.
            if (!TextUtils.isEmpty(FNUserinfo.getInstance().FnUid))
                FNMissions.addSyncAdjustMission();
            FNLog.d(TAG, "fetchAdjustId >> addQueryAccountInfoMission call");
            FNMissions.addQueryAccountInfoMission(null);
        }
    }

    static class OnlineTimer implements Runnable {
        @Override
        public void run() {
            FNLog.d(TAG, "OnlineTimer >> run");
            fetchAdjustId();
            // Also asks Adjust for attribution on each retry tick.
            Adjust.getAttribution();
        }
    }

}
