// Stand-in for the Facebook SDK: only the members this project calls, written from their callers.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareLinkContent.
 */
public class ShareLinkContent extends ShareContent {

    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl, ShareHashtag hashtag) {
        super(hashtag);
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    @Override
    public String toString() {
        return "link " + contentUrl + " " + getShareHashtag();
    }

    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, hashtag);
        }
    }
}
