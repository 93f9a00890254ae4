/* Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier): the advertising id, a UUID derived from the Android id; tracking not limited. Must not be called on the main thread. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // With no Android id, every such device gets the same id, derived from "emulator"; this
        // stub never contacts Play services and never throws the declared IOException.
        if (androidId == null || androidId.isEmpty()) {
            androidId = "emulator";
        }
        String id = UUID.nameUUIDFromBytes(("adid:" + androidId).getBytes(Charset.forName("UTF-8"))).toString();
        return new Info(id, false);
    }

    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
