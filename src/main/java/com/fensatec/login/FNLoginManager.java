/*
 * Drives guest login, logout and third-party account binding against the SDK server through
 * FNMissions. Login waits for the device-login reply and loads it into FNUserinfo. It then
 * broadcasts registration and login events, starts order supplement and reward-config refresh, and
 * finally notifies the caller. logout remembers the outgoing uid in lastUid, so the next
 * successful login under a different uid fires the switch-account callback. Binding first obtains
 * an id and token from Google silent sign-in or Facebook login, then posts them to the server and
 * records the bind status locally.
 */
package com.fensatec.login;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fensatec.FNContext;
import com.fensatec.callback.IFNCallback;
import com.fensatec.callback.IFNLogoutCallback;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.googleplay.billing.GooglePay;
import com.fensatec.libfloatwindow.FNFloatBallView;
import com.fensatec.liboversea.facebook.FNFacebook;
import com.fensatec.lifecycles.FNLifecycleBroadcast;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNBindNotifier;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.purchase.FNPurchaseViewManager;
import com.fensatec.type.FNLoginType;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * 登录、登出与账号绑定。桥接层和 SDK 自己的面板都走这里。
 */
public class FNLoginManager {
    private static final String TAG = "FNLoginManager";
    private static final FNLoginManager INSTANCE = new FNLoginManager();

    private IFNLogoutCallback logoutCallback;
    private IFNCallback<String> switchAccountCallback;
    /**
     * 最近一次登出前的账号，下次登录为其他账号时通知切换账号
     */
    private String lastUid = "";

    public static FNLoginManager getInstance() {
        return INSTANCE;
    }

    public void setLogoutCallback(IFNLogoutCallback callback) {
        logoutCallback = callback;
    }

    public void setSwitchAccountCallback(IFNCallback<String> callback) {
        switchAccountCallback = callback;
    }

    /**
     * 设备（游客）登录
     */
    public void login(final FNLoginNotifier notifier) {
        // Besides being captured by the callback below, the notifier is registered globally before
        // the request is sent.
        FNNotifierMgr.setLoginNoti(notifier);
        FNMissions.addDeviceLoginMission(new IFNSysCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                FNUserinfo userinfo = FNUserinfo.getInstance();
                try {
                    userinfo.initUserInfo(data);
                } catch (JSONException e) {
                    FNLog.e(TAG, "login >> initUserInfo " + e);
                    if (notifier != null) {
                        notifier.onFailed("", "");
                    }
                    return;
                }
                FNLog.i(TAG, "login >> onSuccess uid:" + userinfo.FnUid + " isNewUser:" + userinfo.IsNewUser);
                // For a new user, registration is broadcast before login, so providers always see
                // the two events in that order.
                if (userinfo.IsNewUser) {
                    FNLifecycleBroadcast.getInstance().onRegistration();
                }
                FNLifecycleBroadcast.getInstance().onPlayerLogin();
                // 登录后补发未到账的订单
                GooglePay.supplement();
                // 刷新奖励档位配置：PayView 据此决定打开奖励支付界面还是直接 IAB
                FNPurchaseViewManager.getInstance().fetchStatus();
                // Example: log out as A, so lastUid is A, then log in as B, and the switch
                // callback gets B; logging back in as A sends nothing. An empty lastUid, as on the
                // first login, never triggers it.
                if (!TextUtils.isEmpty(lastUid) && !lastUid.equals(userinfo.FnUid) && switchAccountCallback != null) {
                    switchAccountCallback.onSuccess(userinfo.FnUid);
                }
                // Cleared after every successful login, so one logout reports a switch at most
                // once.
                lastUid = "";
                if (notifier != null) {
                    notifier.onSuccess(userinfo.getLoginUserInfo());
                }
            }

            @Override
            public void onError(int code, String msg) {
                FNLog.e(TAG, "login >> onError code:" + code + " msg:" + msg);
                if (notifier != null) {
                    // The numeric code is passed as text, so a network failure's -1 arrives as
                    // "-1".
                    notifier.onFailed(String.valueOf(code), msg);
                }
            }
        });
    }

    public void logout() {
        FNLog.i(TAG, "logout >> uid:" + FNUserinfo.getInstance().FnUid);
        // Only a logged-in uid is recorded. Logging out while already logged out keeps the earlier
        // lastUid rather than clearing it.
        if (FNUserinfo.getInstance().isLogin()) {
            lastUid = FNUserinfo.getInstance().FnUid;
        }
        // User info is reset before the float ball and the logout callback run, so both observe
        // the logged-out state.
        FNUserinfo.getInstance().resetUserInfo();
        FNFloatBallView.getInstance().logout();
        if (logoutCallback != null) {
            logoutCallback.onFinish();
        }
    }

    /**
     * 以第三方账号绑定当前账号：先经第三方登录取得账号，再由服务端绑定；失败时回调 {"code","msg"}
     */
    public void bind(final int loginType, final FNBindNotifier notifier) {
        Activity activity = FNContext.getInstance().getGameActivity();
        if (loginType == FNLoginType.LoginTypeFacebook && activity != null) {
            bindFacebook(activity, notifier);
            return;
        }
        // Facebook without a game activity also reaches this check and is rejected as unsupported
        // with code -1, like every type other than Google.
        if (loginType != FNLoginType.LoginTypeGoogle || activity == null) {
            notifier.onResponse(false, errorJson(-1, "bind type not supported: " + loginType));
            return;
        }
        // The id token is requested for the configured client id and is later sent to the server
        // as access_token.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(FNUtils.getGoogleLoginClientId())
                .build();
        // Silent sign-in shows no sign-in screen. When Google cannot sign the user in silently,
        // the task fails and the bind reports failure.
        GoogleSignIn.getClient(activity, options).silentSignIn().addOnCompleteListener(task -> {
            if (!task.isSuccessful() || task.getResult() == null) {
                notifier.onResponse(false, errorJson(-1, "google sign-in failed"));
                return;
            }
            GoogleSignInAccount account = task.getResult();
            // The Google account id becomes openid, and the id token becomes access_token.
            bindOnServer(loginType, account.getId(), account.getIdToken(), notifier);
        });
    }

    /**
     * Facebook 登录（结果经游戏 Activity 的 onActivityResult 到 FNFacebook），再由服务端绑定
     */
    private void bindFacebook(Activity activity, final FNBindNotifier notifier) {
        // The login result only arrives if the game activity's onActivityResult reaches FNFacebook
        // through FNLifecycleBroadcast; otherwise none of these callbacks run.
        LoginManager.getInstance().registerCallback(FNFacebook.getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                bindOnServer(FNLoginType.LoginTypeFacebook, token.getUserId(), token.getToken(), notifier);
            }

            @Override
            public void onCancel() {
                notifier.onResponse(false, errorJson(-1, "facebook login cancelled"));
            }

            @Override
            public void onError(FacebookException error) {
                notifier.onResponse(false, errorJson(-1, error.getMessage()));
            }
        });
        // Login starts here with profile and friends read permissions, after the callback has been
        // registered so the outcome has somewhere to go.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * 服务端绑定成功后，本地绑定状态随之更新
     */
    private static void bindOnServer(final int loginType, String openId, String accessToken, final FNBindNotifier notifier) {
        FNMissions.addBindAccountMission(loginType, openId, accessToken, new IFNSysCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Bind status is keyed by the login type as text, the same form
                // addQueryAccountInfoMission uses when it copies server keys.
                FNUserinfo.getInstance().setBindStatus(String.valueOf(loginType), true);
                notifier.onResponse(true, data.toString());
            }

            @Override
            public void onError(int code, String msg) {
                notifier.onResponse(false, errorJson(code, msg));
            }
        });
    }

    /**
     * Builds failure text such as {"code":"-1","msg":"google sign-in failed"}, with the code
     * written as a string.
     */
    private static String errorJson(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", String.valueOf(code));
            // A null msg, such as a Facebook error without a message, leaves the msg key out of
            // the JSON entirely.
            json.put("msg", msg);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
