/*
 * Stand-in for Play In-App Review's ReviewManagerFactory. Its manager hands out a ReviewInfo on
 * request and completes the launch when the ReviewInfo is fresh and the activity is still running;
 * like the real flow it tells nothing about whether a review was left.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        // The context goes unused here, and requestReviewFlow always succeeds; the real manager
        // talks to Google Play, and its request can fail.
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (reviewInfo == null || reviewInfo.used) {
                    return Tasks.forException(new IllegalStateException("ReviewInfo missing or already used"));
                }
                if (activity == null || activity.isFinishing()) {
                    return Tasks.forException(new IllegalStateException("No running activity to show the review flow"));
                }
                reviewInfo.used = true;
                return Tasks.forResult(null);
            }
        };
    }
}
