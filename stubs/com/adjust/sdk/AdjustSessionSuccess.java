/* Stand-in for Adjust SDK v4's AdjustSessionSuccess (com.adjust.sdk): a tracked session. */
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public String message;
    public String timestamp;
    public String adid;

    AdjustSessionSuccess(String message, String timestamp, String adid) {
        this.message = message;
        this.timestamp = timestamp;
        this.adid = adid;
    }

    @Override
    public String toString() {
        return "Session Success msg:" + message + " time:" + timestamp + " adid:" + adid;
    }
}
