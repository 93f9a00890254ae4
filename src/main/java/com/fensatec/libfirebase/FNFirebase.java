/*
 * Bridges Firebase Cloud Messaging and the Google advertising ID into the SDK's storage and
 * mission queue. A push token is saved to shared preferences and, once a user uid exists, turned
 * into a push-bind mission; the token either comes from getFirebaseToken or is handed in by the
 * messaging service. Push statistics arrive as JSON strings and become report missions. A click
 * seen before login is held in one field until executeUnReportPushClickEvent runs. getDeviceId
 * stores its callback and then reads the advertising ID on a new thread, signalling the callback
 * when that thread finishes.
 */
package com.fensatec.libfirebase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNApplication;
import com.fensatec.FNContext;
import com.fensatec.callback.IFNCompleteCallback;
import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.common.log.FNLog;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.device_id.FNDeviceIdManager;
import com.fensatec.util.device_id.IDeviceIdHandler;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public class FNFirebase implements IDeviceIdHandler {
    final private static String TAG = FNFirebase.class.getSimpleName();

    /**
     * Set by getDeviceId and invoked from the worker thread of getAdIdAsync once the lookup ends,
     * whether it succeeded or failed.
     */
    private IFNCompleteCallback mCallback;
    /**
     * Holds at most one pending click payload, so a later click before login overwrites an earlier
     * one; the empty string means nothing is pending.
     */
    private String unReportedPushStatClickEvent = "";

    private static class SingletonHolder {
        private static final FNFirebase INSTANCE = new FNFirebase();
    }

    private FNFirebase() {
    }

    public static FNFirebase getInstance() {
        return FNFirebase.SingletonHolder.INSTANCE;
    }

    public void getFirebaseToken() {
        try {
            // getToken is asynchronous, so the listener runs later. getResult throws if the task
            // failed, and the inner catch logs that, so no token is stored.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                try {
                    String token = task.getResult();
                    updateFcmPushToken(token);
                } catch (Exception e) {
                    Log.d(TAG, "getFirebaseToken >> error:" + e.getMessage());
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "getFirebaseToken error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void updateFcmPushToken(String token) {
        Log.d(TAG, "updateFcmPushToken >> token:" + token);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The token is persisted before the uid check, so it is kept even when no user is logged
        // in. Binding waits until a later call finds a uid, such as the fetch made on player
        // login.
        SharedPreUtil.putString(FNContext.getInstance().getApplicationContext(), "firebase_token", token);
        if (TextUtils.isEmpty(FNUserinfo.getInstance().FnUid)) {
            return;
        }
        FNMissions.addPushBindMission(FNUserinfo.getInstance().FnUid, "", FNUtils.getLang());
    }

    public void getAdIdAsync(final Context context) {
        // A separate thread is needed because getAdvertisingIdInfo blocks and may not be called on
        // the main thread.
        new Thread(() -> {
            String gpsAdid = "";
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                gpsAdid = info.getId();
                // The ID is registered with the device-ID manager even when ad tracking is
                // limited; only persisting and syncing depend on the limit flag.
                FNDeviceIdManager.getInstance().addDeviceId("GpsAdid", gpsAdid);
                if (!info.isLimitAdTrackingEnabled()) {
                    // 未设置限制的广告跟踪 // 有权限，可以获取广告id
                    SharedPreUtil.putString(context, "GpsAdid", gpsAdid);
                    Log.d(TAG, "getAdIdAsync >> gpsAdid:" + gpsAdid);
                    // Syncing only happens when a ztDeviceId value was stored earlier; otherwise
                    // the ID is saved but not sent.
                    if (SharedPreUtil.containsKey(context, "ztDeviceId")) {
                        FNMissions.addSyncDeviceIdMission(gpsAdid);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getAdID" + e.getMessage());
            } finally {
                // Runs on success and on any exception, so whoever waits on the callback from
                // getDeviceId is released from this thread either way.
                if (null != mCallback) {
                    mCallback.Done();
                }
            }
        }).start();
    }

    @Override
    public void getDeviceId(IFNCompleteCallback callback) {
        // The callback must be stored before the thread starts, because the thread reads mCallback
        // when it finishes.
        mCallback = callback;
        getAdIdAsync(FNApplication.getAppContext());
    }

    public void savePushStatClickEvent(String pushStatClickEvent) {
        FNLog.d(TAG, "savePushStatClickEvent >>");
        // Without a uid the click cannot be tied to a player, so it is cached for
        // executeUnReportPushClickEvent to send after login.
        if (TextUtils.isEmpty(FNUserinfo.getInstance().FnUid)) {
            this.unReportedPushStatClickEvent = pushStatClickEvent;
            return;
        }
        // 3: 点击
        reportPushEvent(pushStatClickEvent, 3);
    }

    public void executeUnReportPushClickEvent() {
        FNLog.d(TAG, "executeUnReportPushClickEvent >>");
        if (TextUtils.isEmpty(this.unReportedPushStatClickEvent)) return;
        FNLog.i(TAG, "executeUnReportPushClickEvent >> unReportedPushStatClickEvent:" + unReportedPushStatClickEvent);
        reportPushEvent(this.unReportedPushStatClickEvent, 3);
        // Cleared after reporting, so a second call, for example on a later login, does not send
        // the same click twice.
        this.unReportedPushStatClickEvent = "";
    }

    public void reportPushEvent(String pushStatJson, int pushOpr) {
        FNLog.d(TAG, "reportPushEvent >> pushStatJson:" + pushStatJson + " pushOpr:" + pushOpr);
        if (TextUtils.isEmpty(pushStatJson)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(pushStatJson);
            // optString yields an empty string for absent keys, so a payload missing any ID still
            // produces a mission with blanks; only unparsable JSON is dropped by the catch.
            String pushId = json.optString("push_id");
            String contentId = json.optString("content_id");
            String msgId = json.optString("msg_id");
            FNLog.i(TAG, "reportPushEvent >> pushId:" + pushId + " contentId:" + contentId + " msgId:" + msgId);
            FNMissions.addPushStatReportMission(pushId, contentId, msgId, pushOpr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
