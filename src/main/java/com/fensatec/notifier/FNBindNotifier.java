/*
 * Account binding result: a success flag plus the server's response text.
 */
package com.fensatec.notifier;

/**
 * 账号绑定结果通知。失败时 response 为服务端返回的错误信息。
 */
@FunctionalInterface
public interface FNBindNotifier {
    void onResponse(boolean bSuccess, String response);
}
