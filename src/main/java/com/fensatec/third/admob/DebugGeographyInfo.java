package com.fensatec.third.admob;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * info open DMA
 */
public class DebugGeographyInfo {

    /**
     * set {@link ConsentDebugSettings#DEBUG_GEOGRAPHY_DISABLED};
     * {@link ConsentDebugSettings#DEBUG_GEOGRAPHY_NOT_EEA};
     * {@link ConsentDebugSettings#DEBUG_GEOGRAPHY_EEA};
     */
    public int debugGeography;

    /**
     * test google id
     */
    public List<String> testDeviceIds = new ArrayList<>();

    /**
     * Stored unchecked; pass one of the ConsentDebugSettings geography constants listed above.
     */
    public DebugGeographyInfo(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    /**
     * add google id
     *
     * @param id see you device logcat Using ... to set the ConsentDebugSettings
     */
    public void addTestDeviceId(String id) {
        // Null or empty ids are dropped silently; duplicates are kept.
        if (TextUtils.isEmpty(id)) return;
        testDeviceIds.add(id);
    }

    @Override
    public String toString() {
        return "DebugGeographyInfo{" +
                "debugGeography=" + debugGeography +
                ", testDeviceIds=" + testDeviceIds +
                '}';
    }
}
