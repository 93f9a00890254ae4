package com.fensatec.bridge.result;

/**
 * 回传给 JS 的结果基类，由 fastjson (JSON.toJSONString) 按 public 字段序列化。
 * ret 保持 -1 直到调用 defaultSuccess() 或子类的 success(..)，只有 ret == 0 才算成功；
 * 失败、取消、出错时发送未标记的结果，最多带一个 msg。
 */
public class CommonResult {
    /**
     * 0 成功；-1 未标记（失败）；其它非 0 值为错误码
     */
    public int ret = -1;
    public String msg;

    public CommonResult defaultSuccess() {
        ret = 0;
        msg = "success";
        return this;
    }
}
