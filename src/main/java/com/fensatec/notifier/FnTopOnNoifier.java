package com.fensatec.notifier;

/**
 * TopOn 广告加载通知（已废弃，见 FNNotifierMgr.setTopOnNoti）。
 */
public interface FnTopOnNoifier {
    void onLoaded();
}
