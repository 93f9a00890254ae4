/*
 * A random UUID made once per install and kept in SharedPreUtil under "fn_guid".
 */
package com.fensatec.util.device_id.guid;

import android.content.Context;
import android.text.TextUtils;

import com.fensatec.common.data.SharedPreUtil;
import com.fensatec.common.log.FNLog;

import java.util.UUID;

public class GuidHelper {
    private static final String TAG = "GuidHelper";
    private static final String KEY_GUID = "fn_guid";

    /**
     * Synchronized so that two first calls cannot each make and store a different UUID; a stored
     * empty string counts as missing and is replaced.
     */
    public static synchronized String getGuid(Context context) {
        String guid = SharedPreUtil.getString(context, KEY_GUID, "");
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            // Stored before returning, so later calls read this value instead of making a new one.
            SharedPreUtil.putString(context, KEY_GUID, guid);
            FNLog.d(TAG, "getGuid >> new guid:" + guid);
        }
        return guid;
    }
}
