package com.fensatec.notifier;

/**
 * 生命周期切换通知（FNNotifierMgr 中登记的类型）。
 */
public interface FNSwitchLifeNotifier {
}
