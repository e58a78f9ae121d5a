// Stand-in for Twitter Kit: only the members this project calls, written from their callers.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

/**
 * Stand-in for Twitter Kit's TwitterAuthClient. No login screen opens: authorize succeeds at once
 * for a user made from the package name. The result reaches onActivityResult on the main Looper,
 * as the real login screen's would, which saves the active session and calls the callback.
 */
public class TwitterAuthClient {

    /** The real kit's request code. */
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> pending;

    /**
     * Throws IllegalStateException before Twitter.initialize, as the real kit does.
     */
    public TwitterAuthClient() {
        TwitterCore.getInstance();
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || activity.isFinishing()) {
            callback.failure(new TwitterException("Cannot authorize, activity is finishing."));
            return;
        }
        pending = callback;
        long userId = UUID.nameUUIDFromBytes((activity.getPackageName() + "/twitter").getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
        final Intent data = new Intent().putExtra("user_id", userId).putExtra("screen_name", "user" + userId % 1000000);
        System.out.println("[twitter] authorize -> " + userId);
        new Handler(Looper.getMainLooper()).post(() -> onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterSession session = new TwitterSession(data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
