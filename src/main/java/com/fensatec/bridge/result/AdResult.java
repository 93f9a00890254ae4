package com.fensatec.bridge.result;

/**
 * 广告事件结果（onAdPlayStart / onAdLoaded / onAdClose 等）。
 */
public class AdResult extends CommonResult {
    /**
     * 仅 onAdClose 使用：广告是否完整播放
     */
    public boolean isEnded;

    /**
     * 标记成功，msg 为事件说明，例如 "AdReady"
     */
    public AdResult success(String msg) {
        this.ret = 0;
        this.msg = msg;
        return this;
    }

    /**
     * 标记成功并带上是否播放完毕（关闭广告时）
     */
    public AdResult success(boolean isEnded) {
        defaultSuccess();
        this.isEnded = isEnded;
        return this;
    }
}
