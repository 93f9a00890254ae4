package com.fensatec.bridge.result;

/**
 * bindAccount 结果，data 为 SDK 返回的绑定信息。
 */
public class BindAccountResult extends CommonResult {
    public String data;

    public void success(String data) {
        defaultSuccess();
        this.data = data;
    }
}
