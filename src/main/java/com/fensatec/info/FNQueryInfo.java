/*
 * Answers the game's queryInfo requests. query checks the type and callback, then answers at once
 * from stored user or context state, forwards the request to FNMissions with an adapter that turns
 * the JSON reply into text, asks the Facebook Graph API for friends, or reads the deep-link query
 * of the activity's intent. Results and errors reach the caller through the IFNQueryInfoCallback
 * held in the params, which is used raw, so onSuccess gets text for the mission types and a
 * List<FbFriend> for friends.
 */
package com.fensatec.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.fensatec.FNContext;
import com.fensatec.callback.IFNSysCallback;
import com.fensatec.callback.IMissionCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.liboversea.facebook.bean.FbFriend;
import com.fensatec.missions.FNMissions;
import com.fensatec.type.FNLoginType;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * queryInfo 各类型的查询，结果交给 QueryParams 中的回调。
 */
public class FNQueryInfo {
    private static final String TAG = "FNQueryInfo";

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void query(Activity activity, QueryParams params) {
        final IFNQueryInfoCallback callback = params.getCallback();
        // Without a type or a callback there is nobody to answer, so the request is only logged.
        if (params.getType() == null || callback == null) {
            FNLog.w(TAG, "query >> unknown type");
            return;
        }
        FNLog.d(TAG, "query >> type:" + params.getType());
        switch (params.getType()) {
            case GET_FB_FRIENDS:
                // Two checks guard this path: the SDK account must have Facebook bound, and
                // queryFbFriends also needs a live Facebook session.
                if (!FNUserinfo.getInstance().checkBindStatus(String.valueOf(FNLoginType.LoginTypeFacebook))) {
                    callback.onError(-1, "facebook not signed in");
                    return;
                }
                queryFbFriends(callback);
                break;
            case GET_ZONE_REGION:
                callback.onSuccess(FNUserinfo.getInstance().getZoneRegion());
                break;
            case GET_GOOGLE_DMA:
                callback.onSuccess(FNUserinfo.getInstance().getGoogleDMA());
                break;
            case CHECK_MSG_CONTENT:
                // Only the "content" entry of the extra params is sent; the reply JSON reaches the
                // caller as text.
                FNMissions.addCheckMsgContentMission(params.getExtraParams().get("content"), jsonCallback(callback));
                break;
            case GET_PUSH_INFO:
                callback.onSuccess(FNContext.getInstance().getPushInfo());
                break;
            case AD_SOURCE_NAME:
                callback.onSuccess(FNContext.getInstance().getAdSourceName());
                break;
            case GET_SHARE_INFO:
                // The share endpoint gets all extra params, and the reply's data object is
                // returned in its string form.
                FNMissions.addMission("/sdk/share/info", params.getExtraParams(), new IMissionCallback() {
                    @Override
                    public void onSuccess(String msg, JSONObject data) {
                        callback.onSuccess(data.toString());
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callback.onError(code, msg);
                    }
                });
                break;
            case QUERY_INVITE_INFO:
                FNMissions.addInviteInfoMission(params.getExtraParams(), jsonCallback(callback));
                break;
            case GET_DEEPLINK_QUERY:
                // Each step may be missing: no activity, no intent, no data or an empty query all
                // end in the same "no deeplink" error.
                Intent intent = activity == null ? null : activity.getIntent();
                Uri data = intent == null ? null : intent.getData();
                if (data == null || TextUtils.isEmpty(data.getQuery())) {
                    callback.onError(-1, "no deeplink");
                    return;
                }
                // Only the query part is returned, for example "a=1&b=2" for a link ending in
                // "?a=1&b=2"; getQuery gives it decoded.
                callback.onSuccess(data.getQuery());
                break;
        }
    }

    /**
     * 经 Facebook Graph 取同样在玩本游戏的好友；本进程没有 Facebook 登录时报错
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void queryFbFriends(final IFNQueryInfoCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onError(-1, "no facebook session");
            return;
        }
        // The Graph friends request lists only friends who also use this Facebook app.
        GraphRequest.newMyFriendsRequest(token, (objects, response) -> {
            // A Graph error is passed on with Facebook's own code and message, not -1.
            if (response.getError() != null) {
                callback.onError(response.getError().getErrorCode(), response.getError().getErrorMessage());
                return;
            }
            List<FbFriend> friends = new ArrayList<>();
            // A null array is treated as empty, so a success with no friends delivers an empty
            // list.
            for (int i = 0; objects != null && i < objects.length(); i++) {
                JSONObject json = objects.optJSONObject(i);
                FbFriend friend = new FbFriend();
                friend.id = json.optString("id");
                friend.name = json.optString("name");
                friends.add(friend);
            }
            FNLog.d(TAG, "queryFbFriends >> count:" + friends.size());
            callback.onSuccess(friends);
        }).executeAsync();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static IFNSysCallback<JSONObject> jsonCallback(final IFNQueryInfoCallback callback) {
        return new IFNSysCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data.toString());
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        };
    }
}
