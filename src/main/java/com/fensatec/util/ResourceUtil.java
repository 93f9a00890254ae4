/*
 * Looks a resource id up by type and name in the app's own package; 0 when there is none.
 */
package com.fensatec.util;

import android.content.Context;

public class ResourceUtil {
    /**
     * 例如 getResourcesIdByName(ctx, "drawable", "fn_float_public_accounts_pic")，找不到返回 0。
     */
    public static int getResourcesIdByName(Context context, String type, String name) {
        return com.fensatec.common.data.ResourceUtil.getIdByName(context, name, type);
    }
}
