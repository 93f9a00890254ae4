/*
 * The Widevine DRM device id: MediaDrm's DEVICE_UNIQUE_ID property as lower-case hex. It stays
 * the same for the app across reinstalls. "" when the device has no Widevine or the read fails.
 */
package com.fensatec.util.device_id.drm;

import android.media.MediaDrm;
import android.os.Build;

import com.fensatec.common.log.FNLog;

import java.util.UUID;

public class DrmDeviceId {
    private static final String TAG = "DrmDeviceId";
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    @SuppressWarnings("deprecation")
    public static String getDrmId() {
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            if (id == null || id.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder(id.length * 2);
            for (byte b : id) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Throwable e) {
            FNLog.w(TAG, "getDrmId >> " + e);
            return "";
        } finally {
            if (mediaDrm != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        mediaDrm.close();
                    } else {
                        mediaDrm.release();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
