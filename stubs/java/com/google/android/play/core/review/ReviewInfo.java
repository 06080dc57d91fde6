/*
 * Stand-in for Play In-App Review's ReviewInfo: the ticket a ReviewManager hands out for one
 * review flow. It can be used for one launch only.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {
    boolean used;

    ReviewInfo() {
    }
}
