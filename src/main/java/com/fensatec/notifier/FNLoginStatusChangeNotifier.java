package com.fensatec.notifier;

/**
 * 登录状态变更通知（FNNotifierMgr 中登记的类型）。
 */
public interface FNLoginStatusChangeNotifier {
}
