/*
 * Login outcome: success with user info, cancel, or failure with channel details.
 */
package com.fensatec.notifier;

/**
 * 登录结果通知。
 */
public interface FNLoginNotifier {
    void onSuccess(FNLoginUserinfo userinfo);

    void onCancel();

    void onFailed(String channelKey, String iconUrl);
}
