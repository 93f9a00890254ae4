package com.fensatec;

import org.json.JSONObject;

/**
 * SDK 服务端请求结果：成功带 data 对象，失败带错误码、信息与 data（可能为 null）。
 */
public interface IFNHandler {
    void onSuccess(JSONObject data);

    void onFail(int code, String msg, JSONObject data);
}
