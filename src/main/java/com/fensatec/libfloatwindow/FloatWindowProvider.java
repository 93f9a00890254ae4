/*
 * Hooks the float window into SDK lifecycle callbacks. When a game activity is created it
 * registers FloatPlatform, on each game-activity resume it refreshes the float ball, and after
 * player login it shows the ball unless meta-data turns auto-show off.
 */
package com.fensatec.libfloatwindow;

import android.app.Activity;
import android.os.Bundle;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.common.log.FNLog;
import com.fensatec.platform.PlatformManager;
import com.fensatec.util.FNUtils;

public class FloatWindowProvider extends BaseAnalysisProvider {
    private static final String TAG = FloatWindowProvider.class.getSimpleName();

    public FloatWindowProvider(FNContext context) {
        super(context);
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState, boolean isGameActivity) {
        // Activities other than the game activity are ignored, so registration follows only
        // game-activity creation.
        if (!isGameActivity) {
            return;
        }
        FNLog.d(TAG, "onActivityResume >> activity:" + activity + " savedInstanceState:" + savedInstanceState + " isMain:" + isGameActivity);
        PlatformManager.registerPlatform(FloatPlatform.getInstance());
    }

    @Override
    public void onActivityResume(Activity activity, boolean isGameActivity) {
        if (!isGameActivity) {
            return;
        }
        FNLog.d(TAG, "onActivityResume >> activity:" + activity + " isMain:" + isGameActivity);
        // Each time the game activity resumes, the ball gets a chance to refresh its shown state.
        FNFloatBallView.getInstance().updateShow();
    }

    @Override
    public void onPlayerLogin() {
        FNLog.d(TAG, "onPlayerLogin >>");
        // Only the literal "false" stops the ball from showing after login. A missing value still
        // shows it.
        String value = FNUtils.getApplicationMetaData("FN_OVERSEA_FLOAT_WINDOW_AUTO");
        FNLog.i(TAG, "onPlayerLogin: 悬浮按钮自启动开关 " + value);
        if ("false".equals(value)) {
            return;
        }
        FNFloatBallView.getInstance().show();
    }
}
