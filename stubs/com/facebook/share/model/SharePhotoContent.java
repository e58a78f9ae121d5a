// Stand-in for the Facebook SDK: only the members this project calls, written from their callers.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's SharePhotoContent.
 */
public class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos, ShareHashtag hashtag) {
        super(hashtag);
        this.photos = photos;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    /**
     * This toString is the stub's own: each photo's size or "null", then the hashtag, e.g. "photos
     * 100x50 #tag"; ShareDialog's post id is hashed from it.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("photos");
        for (SharePhoto photo : photos) {
            s.append(' ').append(photo.getBitmap() == null ? "null" : photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight());
        }
        return s + " " + getShareHashtag();
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag hashtag;

        public Builder setPhotos(List<SharePhoto> photos) {
            this.photos.clear();
            this.photos.addAll(photos);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos, hashtag);
        }
    }
}
