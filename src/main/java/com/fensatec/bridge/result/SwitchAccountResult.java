package com.fensatec.bridge.result;

/**
 * onSwitchAccountCallBack 结果，仅 ret/msg。
 */
public class SwitchAccountResult extends CommonResult {
}
