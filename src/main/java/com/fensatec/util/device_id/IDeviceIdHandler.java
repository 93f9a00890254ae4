package com.fensatec.util.device_id;

import com.fensatec.callback.IFNCompleteCallback;

/**
 * 异步获取某类设备 id（FNDeviceIdManager.registerDeviceHandler 注册）。
 * 取到后写入 FNDeviceIdCache，无论成功与否都要回调 Done()。
 */
public interface IDeviceIdHandler {
    void getDeviceId(IFNCompleteCallback callback);
}
