// Stand-in for com.google.android.play.core.review.ReviewManager (Play In-App Review).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {
    /** Asks for the right to show a review flow. */
    Task<ReviewInfo> requestReviewFlow();

    /** Runs the review flow; the task finishes when the flow is over, reviewed or not. */
    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
