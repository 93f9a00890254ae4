/*
 * Two-outcome callback: success passes a string together with an org.json object; failure passes a
 * code and a message.
 */
package com.fensatec.callback;

import org.json.JSONObject;

/**
 * SDK 服务端请求回调：成功时带 data 的文本与对象，失败时带错误码与信息。
 */
public interface IMissionCallback {
    void onSuccess(String data, JSONObject json);

    void onFail(int code, String msg);
}
