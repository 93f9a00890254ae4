/*
 * Single-method completion signal; Done takes no arguments and returns nothing.
 */
package com.fensatec.callback;

/**
 * 异步任务完成通知（不带结果）。
 */
public interface IFNCompleteCallback {
    void Done();
}
