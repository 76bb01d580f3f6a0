// Stand-in for com.google.android.play.core.review.ReviewInfo (Play In-App Review): the token that
// lets an app start a review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    private final long requestTime;

    ReviewInfo(long requestTime) {
        this.requestTime = requestTime;
    }

    @Override
    public String toString() {
        return "ReviewInfo{requestTime=" + requestTime + "}";
    }
}
