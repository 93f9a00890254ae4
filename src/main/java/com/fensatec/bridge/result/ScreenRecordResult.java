/*
 * Recording events for JS. onStart and onStop(path) mark success together with the event name,
 * while onStop(code, message) reports a failed stop that keeps "stop" as the event and the error
 * code in ret.
 */
package com.fensatec.bridge.result;

/**
 * screenRecordListener 结果：event 为 "start" 或 "stop"，停止成功时带 videoPath。
 */
public class ScreenRecordResult extends CommonResult {
    public String event;
    public String videoPath;

    public void onStart() {
        defaultSuccess();
        event = "start";
    }

    public void onStop(String videoPath) {
        defaultSuccess();
        event = "stop";
        this.videoPath = videoPath;
    }

    /**
     * 录屏出错：错误码写入 ret（0 视为 -1）
     */
    public void onStop(int code, String message) {
        event = "stop";
        this.ret = code == 0 ? -1 : code;
        this.msg = message;
    }
}
