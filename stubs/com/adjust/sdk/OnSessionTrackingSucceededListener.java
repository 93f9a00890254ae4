/* Stand-in for Adjust SDK v4's OnSessionTrackingSucceededListener (com.adjust.sdk). */
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData);
}
