// Stand-in for Twitter Kit: only the members this project calls, written from their callers.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's tweet composer: shows the tweet's text and hashtags, and a tap posts
 * it (finishes with RESULT_OK).
 */
public class ComposerActivity extends Activity {

    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_IMAGE_URI = "image_uri";
    public static final String EXTRA_HASHTAGS = "hashtags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        String hashtags = getIntent().getStringExtra(EXTRA_HASHTAGS);
        // A plain TextView, so the text cannot be edited, unlike the real composer's edit field.
        TextView view = new TextView(this);
        view.setText((text == null ? "" : text) + (TextUtils.isEmpty(hashtags) ? "" : " " + hashtags));
        // A tap only finishes with RESULT_OK: nothing is posted and the image extra is never read,
        // whereas the real composer uploads the tweet.
        view.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        setContentView(view);
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri image;
        private String hashtags = "";

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null) {
                throw new IllegalArgumentException("TwitterSession must not be null.");
            }
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        /**
         * Blank tags are skipped; each other tag gets a leading '#'.
         */
        public Builder hashtags(String... tags) {
            StringBuilder joined = new StringBuilder();
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag) && !tag.trim().isEmpty()) {
                    joined.append(joined.length() == 0 ? "" : " ").append(tag.startsWith("#") ? "" : "#").append(tag.trim());
                }
            }
            hashtags = joined.toString();
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession.");
            }
            return new Intent(context, ComposerActivity.class)
                    .putExtra(EXTRA_USER_ID, session.getUserId())
                    .putExtra(EXTRA_TEXT, text)
                    .putExtra(EXTRA_IMAGE_URI, image)
                    .putExtra(EXTRA_HASHTAGS, hashtags);
        }
    }
}
