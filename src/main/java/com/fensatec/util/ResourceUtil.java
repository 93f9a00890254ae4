/*
 * Looks a resource id up by type and name in the app's own package; 0 when there is none.
 */
package com.fensatec.util;

import android.content.Context;
import android.text.TextUtils;

import com.fensatec.common.log.FNLog;

public class ResourceUtil {
    private static final String TAG = "ResourceUtil";

    /**
     * 例如 getResourcesIdByName(ctx, "drawable", "fn_float_public_accounts_pic")，找不到返回 0。
     */
    public static int getResourcesIdByName(Context context, String type, String name) {
        if (context == null || TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
            return 0;
        }
        try {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Throwable e) {
            FNLog.e(TAG, "getResourcesIdByName >> " + type + "/" + name + " " + e);
            return 0;
        }
    }
}
