/* Stand-in for Adjust SDK v4's AdjustSessionFailure (com.adjust.sdk): a session that could not be tracked (the stand-in's sessions never fail). */
package com.adjust.sdk;

public class AdjustSessionFailure {
    public String message;
    public String timestamp;
    public String adid;
    public boolean willRetry;

    @Override
    public String toString() {
        return "Session Failure msg:" + message + " time:" + timestamp + " adid:" + adid + " willRetry:" + willRetry;
    }
}
