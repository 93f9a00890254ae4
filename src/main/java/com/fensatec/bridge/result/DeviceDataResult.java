/*
 * A flat set of public fields that fastjson serialises into the getSystemInfo reply. The class has
 * no success method, so ret stays -1 until defaultSuccess() is called on the instance, whatever
 * device and package values are filled in.
 */
package com.fensatec.bridge.result;

/**
 * getSystemInfo 结果：设备信息（FNDeviceData）与游戏包信息（FNGameData）。
 */
public class DeviceDataResult extends CommonResult {
    public String os;
    public String brand;
    public String model;
    public String language;
    public String country;
    public String platform;
    public String manufacturer;
    public String timeZone;
    /**
     * 刘海高度(px)，以字符串回传
     */
    public String notch_height;

    public String versionCode;
    public String versionName;
    public String channelId;
    public String subChannelId;
    public long firstInstallTime;
    public long lastUpdateTime;
    public String oaid;
    public String guid;
    public String drmid;
    /**
     * 是否设置了代理
     */
    public boolean isPxy;
    public boolean isEmulator;
    public boolean isRoot;

    public String sdkInfo;
}
