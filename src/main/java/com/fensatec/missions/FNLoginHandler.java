package com.fensatec.missions;

/**
 * SDK 服务端请求结果：ret 为 0 表示成功，否则为错误码。
 */
public interface FNLoginHandler {
    void onLoginResult(int ret, String msg);
}
