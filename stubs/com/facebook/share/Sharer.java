// Stand-in for the Facebook SDK: only the members this project calls, written from their callers.
package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer and its Result.
 */
public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
