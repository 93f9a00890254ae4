/* Stand-in for the Facebook SDK's GraphRequest (facebook-core), /me/friends only. Like the Graph API it lists the user's friends who use the app too and granted user_friends; the stand-in counts every other account that authorised the app in this process as a friend. Answers later on the main thread, as executeAsync does. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String USER_FRIENDS = "user_friends";
    private final AccessToken accessToken;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                JSONObject json = response.getJSONObject();
                callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(104, "An access token is required to request this resource."));
        }
        JSONArray friends = new JSONArray();
        try {
            // 没有 user_friends 权限时 data 为空
            if (accessToken.getPermissions().contains(USER_FRIENDS)) {
                for (AccessToken other : AccessToken.appUsers()) {
                    if (!other.getUserId().equals(accessToken.getUserId()) && other.getPermissions().contains(USER_FRIENDS)) {
                        JSONObject friend = new JSONObject();
                        friend.put("id", other.getUserId());
                        friend.put("name", "User " + other.getUserId().substring(other.getUserId().length() - 4));
                        friends.put(friend);
                    }
                }
            }
            JSONObject summary = new JSONObject();
            summary.put("total_count", friends.length());
            JSONObject json = new JSONObject();
            json.put("data", friends);
            json.put("summary", summary);
            return new GraphResponse(json, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
