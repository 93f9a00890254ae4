/*
 * Recording callbacks: start, stop, the finished video path, or an error code with a message.
 */
package com.fensatec.record;

/**
 * 录屏事件通知：开始、停止，停止后成功得到视频路径或出错。
 */
public interface FNScreenRecordNotifier {
    void onStart();

    void onStop();

    void onSuccess(String videoPath);

    void onError(int code, String message);
}
