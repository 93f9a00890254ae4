/*
 * Looks a resource id up by name and type in the app's own package; 0 when there is none.
 */
package com.fensatec.common.data;

import android.content.Context;
import android.text.TextUtils;

import com.fensatec.common.log.FNLog;

public class ResourceUtil {
    private static final String TAG = "ResourceUtil";

    /**
     * 注意参数顺序（名称在前、类型在后），例如 getIdByName(ctx, "fn_splash_pic", "raw")，找不到返回 0。
     */
    public static int getIdByName(Context context, String name, String type) {
        if (context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            return 0;
        }
        try {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Throwable e) {
            FNLog.e(TAG, "getIdByName >> " + type + "/" + name + " " + e);
            return 0;
        }
    }
}
