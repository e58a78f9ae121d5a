// Stand-in for the Facebook SDK: only the members this project calls, written from their callers.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's ShareDialog. No dialog opens: show() ends as a successful share,
 * with a post id made from the content, delivered on the main Looper through the CallbackManager
 * given to registerCallback, as the real dialog's activity result would be. A photo without a
 * bitmap fails validation (onError), as in the real SDK.
 */
public class ShareDialog {

    /** The real SDK's share request code. */
    private static final int REQUEST_CODE = 64207;
    private final Activity activity;
    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager = manager;
        manager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
            }
            return true;
        });
    }

    public void show(ShareContent content) {
        final Intent data = new Intent();
        if (content instanceof SharePhotoContent) {
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                if (photo.getBitmap() == null) {
                    data.putExtra("error", "SharePhoto does not have a Bitmap or ImageUrl specified");
                }
            }
        }
        if (!data.hasExtra("error")) {
            UUID uuid = UUID.nameUUIDFromBytes((activity.getPackageName() + " " + content).getBytes());
            data.putExtra("postId", Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE));
        }
        System.out.println("[facebook] share " + content + " -> " + data.getExtras());
        final CallbackManager manager = callbackManager;
        if (manager != null) {
            new Handler(Looper.getMainLooper()).post(() -> manager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data));
        }
    }
}
