package com.fensatec.third.admob;

import com.fensatec.common.log.FNLog;
import com.fensatec.libadmob.FNAdMob;

/**
 * fn admob help
 */
public class FNAdMobHelp {
    private static final String TAG = FNAdMobHelp.class.getSimpleName();

    /**
     * set DMA open GDPR EE
     * <p>
     * Note: This method is called before the ADMob consent flow
     */
    public static void setDMADebugGeography(DebugGeographyInfo debugGeographyInfo) {
        FNLog.d(TAG, "setDMADebugGeography >> debugGeography:" + debugGeographyInfo);
        // Only the reference is stored, so changes made to the passed object later are still seen
        // when the consent flow reads it.
        FNAdMob.getInstance().debugGeographyInfo = debugGeographyInfo;
    }

    /**
     * Make sure AdMob is initialized
     */
    public static void openAdInspector() {
        FNLog.d(TAG, "openAdInspector");
        FNAdMob.getInstance().openAdInspector();
    }

}
