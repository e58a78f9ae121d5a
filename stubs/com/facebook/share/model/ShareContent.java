// Stand-in for the Facebook SDK: only the members this project calls, written from their callers.
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareContent, the base of the shared contents.
 */
public abstract class ShareContent {

    private final ShareHashtag shareHashtag;

    ShareContent(ShareHashtag shareHashtag) {
        this.shareHashtag = shareHashtag;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }
}
