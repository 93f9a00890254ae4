/*
 * Keeps device ids by type in an in-memory map backed by shared preferences, so ids survive
 * restarts. Writes go to both stores; reads check memory first, then preferences, and keep
 * non-empty hits in memory. One lazily created instance serves the whole process.
 */
package com.fensatec.util.device_id;

import android.text.TextUtils;

import com.fensatec.FNContext;
import com.fensatec.common.data.SharedPreUtil;

import java.util.HashMap;
import java.util.Map;

public class FNDeviceIdCache {
    private FNDeviceIdCache(){
    }
    private final Map<String, String> mDeviceIdMap = new HashMap<>();

    private static class SingletonHolder{
       private final static FNDeviceIdCache INSTANCE = new FNDeviceIdCache();
    }
    public static FNDeviceIdCache getInstance(){
        return FNDeviceIdCache.SingletonHolder.INSTANCE;
    }

    public void addDeviceId(String key, String value){
        mDeviceIdMap.put(key,value);
        SharedPreUtil.putString(FNContext.getInstance().getApplicationContext(), getDeviceIdKey(key) ,value);
    }

    /**
     * Builds the preferences key, e.g. type Guid is stored under Guid_DEVICE_ID.
     */
    private String getDeviceIdKey(String deviceIdType){
        return  deviceIdType + "_DEVICE_ID";
    }

    public String getDeviceId(String deviceIdType){
        String deviceId = mDeviceIdMap.get(deviceIdType);
        if(!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }
        // A missing preference gives an empty string, which is returned but not put in memory, so
        // the next call reads preferences again.
        deviceId = SharedPreUtil.getString(FNContext.getInstance().getApplicationContext(), getDeviceIdKey(deviceIdType), "");
        if(!TextUtils.isEmpty(deviceId)){
            mDeviceIdMap.put(deviceIdType,deviceId);
        }
        return deviceId;
    }
}
