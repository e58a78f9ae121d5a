// Stand-in for the Facebook SDK: only the members this project calls, written from their callers.
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareHashtag.
 */
public class ShareHashtag {

    private final String hashtag;

    private ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public String getHashtag() {
        return hashtag;
    }

    @Override
    public String toString() {
        return hashtag;
    }

    public static class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
