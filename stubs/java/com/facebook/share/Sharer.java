/*
 * Stand-in for the Facebook SDK's Sharer: its Result carries the id of the post a share made.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
        /**
         * Not readable here, unlike the SDK's getPostId.
         */
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

    }
}
