/*
 * Screen adaptation for SDK pages: full-screen immersive windows that may draw into the display
 * cutout, and the height of that cutout (the "notch") so content can keep clear of it.
 */
package com.fensatec.common.runtime;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.fensatec.common.log.FNLog;

public class ScreenAdapter {
    private static final String TAG = "ScreenAdapter";

    /**
     * 刘海高度（px）：有显示屏缺口（DisplayCutout）时取其安全边距，缺口存在但边距为 0 时取状态栏高度；
     * 没有缺口或 Android 9 以下返回 0。
     */
    public static int getNotchHeight(Activity activity) {
        // Display cutouts exist only from Android 9, so older versions and a missing activity
        // report no notch.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        try {
            DisplayCutout cutout = getDisplayCutout(activity);
            if (cutout == null) {
                return 0;
            }
            // Takes the largest of the four safe insets so the value holds in any orientation: a
            // top inset of 80 px in portrait and a left inset of 80 px in landscape both give 80.
            int height = Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                    Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
            // A cutout can be reported with all safe insets at zero while its bounding rects still
            // show it; the status bar height is used then.
            if (height <= 0 && !cutout.getBoundingRects().isEmpty()) {
                height = getStatusBarHeight(activity);
            }
            FNLog.d(TAG, "getNotchHeight >> " + height);
            return height;
        } catch (Throwable e) {
            FNLog.e(TAG, "getNotchHeight >> " + e);
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    private static DisplayCutout getDisplayCutout(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            // 窗口已附着时从 WindowInsets 取，否则（如 onCreate 中）从 Display 取（Android 10+）
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            if (insets != null && insets.getDisplayCutout() != null) {
                return insets.getDisplayCutout();
            }
        }
        // Display.getCutout exists only from Android 10, so on Android 9 before the window is
        // attached the result is null and getNotchHeight returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getWindowManager().getDefaultDisplay().getCutout();
        }
        return null;
    }

    private static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looks up the framework's status_bar_height dimension by name; an id of 0 means it is
        // absent and the height is 0.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * 全屏沉浸：隐藏状态栏和导航栏，内容延伸到刘海区域（Android 9+）。setContentView 前后调用均可。
     */
    @SuppressWarnings("deprecation")
    public static void setFullScreen(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        // The window flag hides the status bar on every version; the cutout mode below is
        // available only from Android 9.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets the window draw into a cutout on the short edges of the screen in
            // both orientations.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        // With IMMERSIVE_STICKY a swipe shows the bars briefly and they hide again by themselves;
        // the LAYOUT_ flags keep content laid out as if the bars were gone.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
