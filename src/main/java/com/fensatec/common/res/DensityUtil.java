/*
 * dp/px/sp conversions with the context's display metrics, rounded to the nearest pixel.
 */
package com.fensatec.common.res;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtil {
    private static final String TAG = "DensityUtil";

    private static DisplayMetrics getMetrics(Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    /**
     * dp 转 px，例如 density 3.0 时 8dp 为 24px。
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * getMetrics(context).density + 0.5f);
    }

    /**
     * px 转 sp（按字体缩放后的密度）。
     */
    @SuppressWarnings("deprecation")
    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / getMetrics(context).scaledDensity + 0.5f);
    }
}
