/* Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): silently signs in the device's one Google account. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * The account id is derived from the device's android id, so the same device signs in as the same account.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = "g" + Integer.toHexString(String.valueOf(androidId).hashCode() & 0x7fffffff);
        String claims = "{\"sub\":\"" + id + "\",\"aud\":\"" + options.serverClientId + "\"}";
        String idToken = Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
        return Tasks.forResult(new GoogleSignInAccount(id, idToken));
    }
}
