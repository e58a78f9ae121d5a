/*
 * Starts a Facebook, Google or Twitter sign-in from an activity and turns the provider's answer
 * into an OAuthUser with the matching type constant. Facebook and Twitter each get their own
 * result handler. Google is started with startActivityForResult under request code 9001, and its
 * callback is held until the result comes back. The login activity must pass every result to
 * onActivityResult, which hands it to each handler created so far and completes a pending Google
 * sign-in. The single shared instance keeps these handlers between calls.
 */
package com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Collections;

/**
 * Facebook, Google and Twitter sign-in. Each ends in callback.onSuccess(new OAuthUser(provider
 * user id, login type)) or onFilure(message). The login activity hands its results to
 * onActivityResult.
 */
public class ThirdLoginManager {
    /** Login types sent as user_type ("0" is email, "5" guest). */
    public static final String TYPE_FACEBOOK = "1";
    public static final String TYPE_GOOGLE = "2";
    public static final String TYPE_TWITTER = "3";
    private static final int RC_GOOGLE = 9001;
    private static final ThirdLoginManager sInstance = new ThirdLoginManager();

    private CallbackManager mCallbackManager;
    private TwitterAuthClient mTwitterClient;
    private LoginThirdCallback mGoogleCallback;

    private ThirdLoginManager() {
    }

    public static ThirdLoginManager getInstance() {
        return sInstance;
    }

    /** Makes the Facebook callback manager (init calls it with the app context). */
    public void init(Context context) {
        mCallbackManager = CallbackManager.Factory.create();
    }

    public void facebookLogin(Activity activity, final LoginThirdCallback callback) {
        // The callback manager is created on first use, so calling init beforehand is optional.
        if (mCallbackManager == null) {
            init(activity.getApplicationContext());
        }
        // The callback is registered on the library's shared LoginManager with this manager, which
        // routes the later activity result to it.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The provider user id comes from the access token of the completed login.
                callback.onSuccess(new OAuthUser(result.getAccessToken().getUserId(), TYPE_FACEBOOK));
            }

            @Override
            public void onCancel() {
                callback.onFilure("Facebook login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFilure(error.getMessage());
            }
        });
        // Only the public_profile read permission is requested; the user id above comes from the
        // access token.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void googleLogin(Activity activity, LoginThirdCallback callback) {
        // Kept for onActivityResult. A second googleLogin before the result arrives replaces this
        // callback, and the earlier one then never hears back.
        mGoogleCallback = callback;
        // requestId asks Google to include the account id that onActivityResult sends on as the
        // user id.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_GOOGLE);
    }

    public void twitterLogin(Activity activity, final LoginThirdCallback callback) {
        try {
            // A new client is made per call, and the field keeps it for onActivityResult. If
            // construction throws IllegalStateException, the failure is reported and no
            // authorization starts.
            mTwitterClient = new TwitterAuthClient();
        } catch (IllegalStateException e) {
            callback.onFilure(e.getMessage());
            return;
        }
        mTwitterClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The numeric Twitter user id becomes a string for OAuthUser.
                callback.onSuccess(new OAuthUser(String.valueOf(result.data.getUserId()), TYPE_TWITTER));
            }

            @Override
            public void failure(TwitterException exception) {
                callback.onFilure(exception.getMessage());
            }
        });
    }

    /** A result for the login activity: the Facebook, Twitter or Google sign-in's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook and Twitter handlers, whatever its request code, once
        // they exist; picking out their own requests is left to those libraries.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (mTwitterClient != null) {
            mTwitterClient.onActivityResult(requestCode, resultCode, data);
        }
        // The Google callback is cleared before it is called. A repeated RC_GOOGLE result then
        // does nothing, and a callback that starts a new googleLogin is not wiped out afterwards.
        LoginThirdCallback callback = mGoogleCallback;
        if (requestCode == RC_GOOGLE && callback != null) {
            mGoogleCallback = null;
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A cancelled or failed sign-in gives an unsuccessful task, and its exception's
            // message goes to onFilure.
            if (task.isSuccessful()) {
                callback.onSuccess(new OAuthUser(task.getResult().getId(), TYPE_GOOGLE));
            } else {
                callback.onFilure(task.getException().getMessage());
            }
        }
    }
}
