/*
 * Keeps the server's event naming rules and the Firebase event list in two volatile fields that
 * init replaces together. getEventName turns a game event into the reported name by template
 * substitution, isReportFirebase reads the per-event flag from the same rules, and
 * getFirebaseEventList hands out a copy of the parsed list. Before init runs, the rules are empty,
 * so names fall back to the event itself and no event is flagged for Firebase.
 */
package com.fensatec.help;

import android.text.TextUtils;

import com.fensatec.bean.FirebaseEventBean;
import com.fensatec.common.log.FNLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 打点事件名与 Firebase 事件配置（服务端配置 "events" 与 "firebase_events"）。
 * "events" 形如 {"LevelUp":{"name":"level_up_{value1}","firebase":true}}，
 * name 中的 {value1}、{value2} 与 {extra 的 key} 会被替换。
 */
public class EventHelp {
    private static final String TAG = "EventHelp";

    private static volatile JSONObject sEvents = new JSONObject();
    private static volatile List<FirebaseEventBean> sFirebaseEvents = Collections.emptyList();

    /**
     * 由 ConfigHelp.initConfig 调用；参数为 null 时对应部分清空。
     */
    public static void init(JSONObject events, JSONArray firebaseEvents) {
        sEvents = events == null ? new JSONObject() : events;
        List<FirebaseEventBean> list = new ArrayList<>();
        if (firebaseEvents != null) {
            // Entries that are not objects or lack event_name or key are skipped; a missing value
            // becomes 0.
            for (int i = 0; i < firebaseEvents.length(); i++) {
                JSONObject item = firebaseEvents.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String eventName = item.optString("event_name");
                String key = item.optString("key");
                if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(key)) {
                    continue;
                }
                list.add(new FirebaseEventBean(eventName, key, item.optInt("value")));
            }
        }
        // Built before assignment and stored unmodifiable, so readers see either the old or the
        // complete new list.
        sFirebaseEvents = Collections.unmodifiableList(list);
        FNLog.d(TAG, "init >> events:" + sEvents + " firebaseEvents:" + list);
    }

    /**
     * 事件的上报名。未配置的事件返回事件本身，例如 ("LevelUp","5","1",null) 在配置
     * "level_up_{value1}" 时得到 "level_up_5"。
     */
    public static String getEventName(String event, String value1, String value2, Map<String, String> extra) {
        JSONObject conf = sEvents.optJSONObject(event);
        // A missing or empty name falls back to the event itself, which still goes through the
        // substitutions below.
        String name = conf == null ? event : conf.optString("name", event);
        if (TextUtils.isEmpty(name)) {
            name = event;
        }
        name = name.replace("{value1}", value1 == null ? "" : value1)
                .replace("{value2}", value2 == null ? "" : value2);
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                // Extra keys are applied after value1 and value2, so extra {"lv":"3"} turns
                // "up_{lv}" into "up_3"; a null value erases the placeholder.
                name = name.replace("{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return name;
    }

    /**
     * 事件是否上报 Firebase：只有配置里 "firebase" 为 true 的事件上报。
     */
    public static boolean isReportFirebase(String event) {
        JSONObject conf = sEvents.optJSONObject(event);
        return conf != null && conf.optBoolean("firebase", false);
    }

    /**
     * 配置的 Firebase 事件，未配置时为空列表。
     */
    public static List<FirebaseEventBean> getFirebaseEventList() {
        // A fresh copy on each call, so callers may modify it.
        return new ArrayList<>(sFirebaseEvents);
    }
}
