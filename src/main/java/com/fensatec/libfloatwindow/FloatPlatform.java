/*
 * Singleton platform controller that FloatWindowProvider registers with PlatformManager. Show and
 * hide delegate to the FNFloatBallView singleton, and openPage starts the account panel from the
 * game activity.
 */
package com.fensatec.libfloatwindow;

import android.content.Intent;

import com.fensatec.FNContext;
import com.fensatec.FNSdk;
import com.fensatec.common.log.FNLog;
import com.fensatec.platform.IPlatformController;

import java.util.Map;

public class FloatPlatform extends IPlatformController {
    private static final String TAG = FloatPlatform.class.getSimpleName();

    /**
     * The holder class creates INSTANCE on first getInstance, and JVM class initialization makes
     * that creation happen once.
     */
    private static class SingletonHolder {
        private static final FloatPlatform INSTANCE = new FloatPlatform();
    }

    private FloatPlatform() {

    }

    public static FloatPlatform getInstance() {
        return SingletonHolder.INSTANCE;
    }


    @Override
    public void showFloatView() {
        FNLog.d(TAG, "showFloatView >>");
        FNFloatBallView.getInstance().show();
    }

    @Override
    public void hideFloatView() {
        FNLog.d(TAG, "hideFloatView >>");
        FNFloatBallView.getInstance().hide();
    }

    @Override
    public void openPage(String pageType, Map<String, String> extraParams) {
        FNLog.d(TAG, "openPage >> pageType:" + pageType + " extraParams:" + extraParams);
        // Oversea builds open FNFloatWindowActivity and all others open the CN panel. pageType and
        // extraParams are only logged and are not put into the intent.
        Class<?> cls = FNSdk.isOversea() ? FNFloatWindowActivity.class : FNFloatWindowCNActivity.class;
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }
}
