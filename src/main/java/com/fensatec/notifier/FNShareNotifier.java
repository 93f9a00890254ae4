package com.fensatec.notifier;

/**
 * 分享状态通知（FNNotifierMgr 中登记的类型）。
 */
public interface FNShareNotifier {
}
