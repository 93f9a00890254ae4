/* Stand-in for Play In-App Review's ReviewManager (play-review): a review flow is requested, then launched once. */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    /**
     * Like the real flow, it tells nothing about what the user did; a ReviewInfo works only once.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo.launched || activity == null) {
            return Tasks.forException(new IllegalStateException("review flow not available"));
        }
        reviewInfo.launched = true;
        return Tasks.forResult(null);
    }
}
