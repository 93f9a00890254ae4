package com.fensatec.bridge.result;

/**
 * getClipboardData 结果，data 为剪贴板文本。
 */
public class GetClipboardResult extends CommonResult {
    public String data;
}
