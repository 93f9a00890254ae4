/* Stand-in for Adjust SDK v4's AdjustAttribution (com.adjust.sdk): the attribution of this install (the stand-in's: organic, with the device's adid). */
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;

    AdjustAttribution(String adid) {
        this.adid = adid;
    }

    @Override
    public String toString() {
        return "tt:null tn:Organic net:Organic cam:null adg:null cre:null cl:null adid:" + adid;
    }
}
