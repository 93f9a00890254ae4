/* Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging): a received message, its data payload and its notification; tests and the runner build one with the public constructors. */
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** data may be null (no data payload); notification null for a data-only message. */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    /** Never null; empty when the message has no data payload. */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + ", notification=" + notification + "}";
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri link;
        private final String channelId;
        private final String clickAction;
        private final String tag;
        private final Long eventTime;

        public Notification(String title, String body) {
            this(title, body, null, null, null, null, null);
        }

        /** link, channelId, clickAction, tag and eventTime may be null. */
        public Notification(String title, String body, Uri link, String channelId, String clickAction,
                            String tag, Long eventTime) {
            this.title = title;
            this.body = body;
            this.link = link;
            this.channelId = channelId;
            this.clickAction = clickAction;
            this.tag = tag;
            this.eventTime = eventTime;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getLink() {
            return link;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getClickAction() {
            return clickAction;
        }

        public String getTag() {
            return tag;
        }

        public Long getEventTime() {
            return eventTime;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }
}
