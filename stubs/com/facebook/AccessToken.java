/* Stand-in for the Facebook SDK's AccessToken (facebook-core): the signed-in user's token and granted permissions. Facebook's side is kept here too: every account that authorised the app in this process, for the Graph stand-in. */
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;
    /**
     * userId → the last token the user got for this app
     */
    private static final Map<String, AccessToken> APP_USERS = new LinkedHashMap<>();

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String accessToken, String userId, Collection<String> permissions) {
        this.token = accessToken;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * The user of a new token has authorised the app.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        if (accessToken != null) {
            APP_USERS.put(accessToken.userId, accessToken);
        }
    }

    static synchronized List<AccessToken> appUsers() {
        return new ArrayList<>(APP_USERS.values());
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
