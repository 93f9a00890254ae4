/*
 * Receives Firebase Cloud Messaging callbacks for the app. New tokens are forwarded to FNFirebase
 * for storage and binding. Incoming messages have their notification fields logged, and a
 * push_stat data entry is saved in FNContext and reported as a push event with operation code 2.
 */
package com.fensatec.libfirebase;

import android.util.Log;

import com.fensatec.FNContext;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmMessageService extends FirebaseMessagingService {
    public static String TAG = FcmMessageService.class.getSimpleName();

    /**
     * FCM 调用 onNewToken 的情况：
     * 1. 当应用首次启动时，系统会为应用程序生成初始令牌并触发 onNewToken 回调。
     * 2. 当设备刷新令牌时（比如长时间未使用或更换手机），系统会触发 onNewToken 回调。
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken >> token:" + token);

        super.onNewToken(token);
        // Uses the same path as the token fetched on login, so a token that arrives before login
        // is stored now and bound later.
        FNFirebase.getInstance().updateFcmPushToken(token);
    }

    /**
     * receive message, include: 1.notification, 2.data,
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived >> remoteMessage:" + remoteMessage);

        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Log.d(TAG, "onMessageReceived >> Notification Title:" + notification.getTitle());
            Log.d(TAG, "onMessageReceived >> Notification Body:" + notification.getBody());

            Log.d(TAG, "onMessageReceived >> Notification Link:" + notification.getLink());
            Log.d(TAG, "onMessageReceived >> Notification ChannelId:" + notification.getChannelId());

            Log.d(TAG, "onMessageReceived >> Notification ClickAction:" + notification.getClickAction());
            Log.d(TAG, "onMessageReceived >> Notification Tag:" + notification.getTag());

            Log.d(TAG, "onMessageReceived >> Notification EventTime:" + notification.getEventTime());
        }

        Map<String, String> data = remoteMessage.getData();
        // Messages that carry only a notification part end here, after logging.
        if (data.isEmpty()) return;

        for (String dataKey : data.keySet()) {
            String dataValue = data.get(dataKey);
            Log.d(TAG, "onMessageReceived >> Data key:" + dataKey + " value:" + dataValue);
            // Every other data key is only logged; the push_stat value is the JSON that
            // reportPushEvent parses for push, content and message IDs.
            if ("push_stat".equals(dataKey)) {
                // 存储推送信息
                FNContext.getInstance().setPushInfo(dataValue);
                FNFirebase.getInstance().reportPushEvent(dataValue, 2);
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        Log.d(TAG, "onDeletedMessages >>");
        super.onDeletedMessages();
    }
}
