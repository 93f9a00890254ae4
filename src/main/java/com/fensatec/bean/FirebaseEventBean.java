/*
 * Immutable holder for one server-configured event: the constructor sets the name, the type key
 * and the integer threshold once, and the getters and toString only read them back.
 */
package com.fensatec.bean;

/**
 * 服务端配置的 Firebase 事件（"firebase_events" 的一项）：key 为事件类型
 * （如 "FirebaseCumulativePay"），value 为阈值（累计充值为美分）。
 */
public class FirebaseEventBean {
    private final String eventName;
    private final String key;
    private final int value;

    public FirebaseEventBean(String eventName, String key, int value) {
        this.eventName = eventName;
        this.key = key;
        this.value = value;
    }

    public String getEventName() {
        return eventName;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "FirebaseEventBean{eventName='" + eventName + "', key='" + key + "', value=" + value + "}";
    }
}
