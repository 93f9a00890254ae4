/* Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging): the registration token, made once per process from a random UUID; needs the default FirebaseApp. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static volatile FirebaseMessaging instance;

    private final String token;

    private FirebaseMessaging() {
        String instanceId = UUID.randomUUID().toString().replace("-", "");
        this.token = instanceId.substring(0, 11) + ":APA91b" + instanceId.substring(11);
    }

    public static FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            synchronized (FirebaseMessaging.class) {
                if (instance == null) {
                    instance = new FirebaseMessaging();
                }
            }
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
