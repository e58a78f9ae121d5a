// Stand-in for the Facebook SDK: only the members this project calls, written from their callers.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager. No login screen opens: a login succeeds at once
 * for a user id made from the package name, delivered on the main Looper through the
 * CallbackManager, as the real login's activity result would be.
 */
public class LoginManager {

    /** The real SDK's login request code. */
    static final int REQUEST_CODE = 64206;
    private static LoginManager instance;
    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        manager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"))));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        UUID uuid = UUID.nameUUIDFromBytes((activity.getPackageName() + "/facebook").getBytes());
        final Intent data = new Intent()
                .putExtra("user_id", Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE))
                .putExtra("token", "EAA" + uuid.toString().replace("-", ""));
        System.out.println("[facebook] logIn " + permissions + " -> " + data.getStringExtra("user_id"));
        final CallbackManager manager = callbackManager;
        if (manager != null) {
            new Handler(Looper.getMainLooper()).post(() -> manager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data));
        }
    }
}
