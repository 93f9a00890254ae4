/* Stand-in for the Facebook SDK's LoginManager (facebook-login): opens the Facebook login dialog for a result; when the user confirms (RESULT_OK) the device's Facebook account (made from the android id) signs in with the asked read permissions, otherwise the login is cancelled. */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final String FACEBOOK_APP = "com.facebook.katana";
    private static final LoginManager INSTANCE = new LoginManager();

    /**
     * The login waiting for the dialog's result
     */
    private Context pendingContext;
    private Set<String> pendingPermissions;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> onActivityResult(resultCode, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingContext = activity.getApplicationContext();
        pendingPermissions = new LinkedHashSet<>(permissions);
        Intent intent = new Intent().setClassName(FACEBOOK_APP, FACEBOOK_APP + ".ProxyAuth");
        intent.putExtra("scope", TextUtils.join(",", permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    private boolean onActivityResult(int resultCode, FacebookCallback<LoginResult> callback) {
        if (pendingPermissions == null) {
            return false;
        }
        Set<String> permissions = pendingPermissions;
        Context context = pendingContext;
        pendingPermissions = null;
        pendingContext = null;
        if (resultCode != Activity.RESULT_OK) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        // Facebook's servers issue the real token. Here the user id is 100000000000000 plus the
        // android id's hash masked to 31 bits, so the same device always gets the same id. The
        // token string is random, and every asked permission is granted.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = String.valueOf(100000000000000L + (String.valueOf(androidId).hashCode() & 0x7fffffffL));
        AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), userId, permissions);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
