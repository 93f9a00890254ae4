/*
 * Carries what a share request needs: a share type, scene id, text, extra key/value pairs and a
 * callback. These are filled through a fluent Builder and read back through getters, with no
 * setters on the built object.
 */
package com.fensatec.share;

import java.util.HashMap;
import java.util.Map;

public class ShareParams {
    private final Map<String, String> extraParams;
    private final ShareType shareType;
    private final String sceneId;
    private final String shareText;
    private final IFNShareCallback callback;

    private ShareParams(Builder builder) {
        // Holds the same map object the builder filled, not a copy.
        this.extraParams = builder.extraParams;
        this.shareType = builder.shareType;
        this.sceneId = builder.sceneId;
        this.shareText = builder.shareText;
        this.callback = builder.callback;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getShareText() {
        return shareText;
    }

    public IFNShareCallback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return "ShareParams{" +
                "sceneId='" + sceneId + '\'' +
                ", shareType=" + shareType +
                ", shareText='" + shareText + '\'' +
                ", extraParams=" + extraParams +
                ", callback=" + callback +
                '}';
    }

    public static class Builder {
        /**
         * Starts empty, so a build without extras gives an empty map rather than null. Adding the
         * same key twice keeps the last value.
         */
        private final Map<String, String> extraParams = new HashMap<>();
        private ShareType shareType;
        private String sceneId;
        private String shareText;
        private IFNShareCallback callback;


        public Builder addExtraParam(String key, String value) {
            this.extraParams.put(key, value);
            return this;
        }

        public Builder setShareType(ShareType shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setSceneId(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public Builder setShareText(String shareText) {
            this.shareText = shareText;
            return this;
        }

        public Builder setShareCallback(IFNShareCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * No field is checked, so anything not set stays null. Readers of the getters must handle
         * a null type, scene id, text or callback.
         */
        public ShareParams build() {
            return new ShareParams(this);
        }
    }

    /**
     * Plain constants with no fields or behavior of their own.
     */
    public enum ShareType {
        LINE_SHARE,
        FACEBOOK_SHARE,
        NATIVE_SHARE,
        MESSAGE_SHARE,
    }
}
