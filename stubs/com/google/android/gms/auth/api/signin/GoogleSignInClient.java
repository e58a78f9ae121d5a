// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Play services' GoogleSignInClient: its sign-in intent opens SignInHubActivity.
 */
public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class).putExtra(SignInHubActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
    }
}
