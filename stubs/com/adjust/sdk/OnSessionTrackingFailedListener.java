/* Stand-in for Adjust SDK v4's OnSessionTrackingFailedListener (com.adjust.sdk). */
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onFinishedSessionTrackingFailed(AdjustSessionFailure failureResponseData);
}
