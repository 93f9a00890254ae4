/*
 * Records the screen to an MP4 in two steps: start asks the game activity for capture consent, and
 * the host must forward the activity result to onActivityResult, which prepares a MediaRecorder,
 * mirrors the screen into its surface through a virtual display and starts recording. The single
 * instance keeps the recorder, projection, display, path and recording flag between calls. stop
 * finalizes the file and reports its path; failures reach the notifier as negative codes.
 */
package com.fensatec.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;

import java.io.File;

/**
 * 录屏：经游戏 Activity 取得 MediaProjection 授权，MediaRecorder 录制到应用缓存目录。
 */
public class FNScreenRecorder {
    private static final String TAG = "FNScreenRecorder";
    public static final int REQUEST_CODE_RECORD = 999901;
    public static final int ERROR_NO_ACTIVITY = -1;
    public static final int ERROR_PERMISSION_DENIED = -2;
    public static final int ERROR_RECORDING = -3;
    public static final int ERROR_START_FAILED = -4;
    public static final int ERROR_NOT_RECORDING = -5;
    public static final int ERROR_STOP_FAILED = -6;
    private static final FNScreenRecorder INSTANCE = new FNScreenRecorder();

    private FNScreenRecordNotifier notifier;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;
    private String videoPath;
    /**
     * True only between a successful recorder.start and the next stop; it guards both start and
     * stop.
     */
    private boolean recording = false;

    public static FNScreenRecorder getInstance() {
        return INSTANCE;
    }

    public void setNotifier(FNScreenRecordNotifier notifier) {
        this.notifier = notifier;
    }

    /**
     * 请求录屏授权，结果经 onActivityResult 回来后开始录制
     */
    public void start() {
        Activity activity = FNContext.getInstance().getGameActivity();
        // Checked before the activity, so a second start while recording reports ERROR_RECORDING
        // even without an activity.
        if (recording) {
            onError(ERROR_RECORDING, "already recording");
            return;
        }
        if (activity == null) {
            onError(ERROR_NO_ACTIVITY, "no game activity");
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_RECORD);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_RECORD) {
            return;
        }
        Activity activity = FNContext.getInstance().getGameActivity();
        // A denied dialog, missing intent data or a vanished activity all report
        // ERROR_PERMISSION_DENIED.
        if (resultCode != Activity.RESULT_OK || data == null || activity == null) {
            onError(ERROR_PERMISSION_DENIED, "screen capture not allowed");
            return;
        }
        try {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // 编码器要求宽高为偶数
            int width = metrics.widthPixels / 2 * 2;
            // Integer division rounds odd sizes down, for example 2341 becomes 2340 while 1080
            // stays 1080.
            int height = metrics.heightPixels / 2 * 2;
            // Each file name holds the current milliseconds, so a new recording does not overwrite
            // an earlier one.
            videoPath = new File(activity.getCacheDir(), "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            // MediaRecorder setters must run in this order: source, output format, then file,
            // encoder and video settings; prepare must finish before getSurface is used below.
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(videoPath);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoEncodingBitRate(4 * 1024 * 1024);
            recorder.setVideoFrameRate(30);
            recorder.prepare();
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
            if (projection == null) {
                // 授权结果里没有系统给的 MediaProjection
                release();
                onError(ERROR_PERMISSION_DENIED, "no media projection in the consent result");
                return;
            }
            // targetSdk 34 起须先注册回调才能创建虚拟屏；系统结束投屏时停止录制
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    // Once stop has run, recording is false and this does nothing, so the
                    // projection.stop inside release does not trigger a second stop.
                    if (recording) {
                        stop();
                    }
                }
            }, FNContext.getInstance().getUiThreadHandler());
            // The virtual display draws the mirrored screen into the recorder's input surface at
            // the same even size and density.
            virtualDisplay = projection.createVirtualDisplay("fn_screen_record", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            // Set only after recorder.start returns, so an exception leaves recording false and
            // the catch frees whatever was created.
            recording = true;
        } catch (Throwable e) {
            FNLog.e(TAG, "start >> " + e);
            release();
            onError(ERROR_START_FAILED, String.valueOf(e.getMessage()));
            return;
        }
        FNLog.i(TAG, "start >> path:" + videoPath);
        if (notifier != null) {
            notifier.onStart();
        }
    }

    public void stop() {
        if (!recording) {
            onError(ERROR_NOT_RECORDING, "not recording");
            return;
        }
        // Cleared first so that repeated stop calls report ERROR_NOT_RECORDING and the projection
        // callback does not stop again.
        recording = false;
        if (notifier != null) {
            notifier.onStop();
        }
        try {
            // recorder.stop throws a RuntimeException when no valid data was recorded; that path
            // frees resources and reports ERROR_STOP_FAILED without a video path.
            recorder.stop();
        } catch (Throwable e) {
            FNLog.e(TAG, "stop >> " + e);
            release();
            onError(ERROR_STOP_FAILED, String.valueOf(e.getMessage()));
            return;
        }
        release();
        if (notifier != null) {
            notifier.onSuccess(videoPath);
        }
    }

    /**
     * Tears down display, projection and recorder in that order and nulls each one, so a second
     * call does nothing.
     */
    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void onError(int code, String msg) {
        FNLog.e(TAG, "onError >> code:" + code + " msg:" + msg);
        if (notifier != null) {
            notifier.onError(code, msg);
        }
    }
}
