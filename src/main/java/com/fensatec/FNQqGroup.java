/*
 * Opens the link in GameConf.qqGroupUrl with an ACTION_VIEW intent. It starts from the game
 * activity when one exists and from the application context otherwise, and shows a toast if the
 * link cannot be opened.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fensatec.common.log.FNLog;
import com.fensatec.conf.GameConf;
import com.fensatec.util.ToastUtil;

/**
 * 加入 QQ 群：用 GameConf.qqGroupUrl 拉起 QQ（ACTION_VIEW）。
 */
public class FNQqGroup {
    private static final String TAG = "FNQqGroup";

    public static void joinQqGroup() {
        String url = GameConf.qqGroupUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Activity activity = FNContext.getInstance().getGameActivity();
        Context context = activity;
        if (context == null) {
            // 没有游戏界面时从 Application 启动，需要新任务栈
            context = FNContext.getInstance().getApplicationContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any exception while starting the activity, such as no app handling the link, is logged
        // and turned into a toast instead of being thrown.
        try {
            context.startActivity(intent);
            FNLog.d(TAG, "joinQqGroup >> " + url);
        } catch (Exception e) {
            FNLog.e(TAG, "joinQqGroup >> " + e);
            ToastUtil.toast("未安装QQ或版本不支持");
        }
    }
}
