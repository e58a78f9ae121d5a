// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for Play services' Google sign-in screen: it signs in at once, for an account made
 * from the package name, and finishes with RESULT_OK and the account in its result.
 */
public class SignInHubActivity extends Activity {

    static final String EXTRA_REQUEST_EMAIL = "request_email";
    static final String EXTRA_ID = "account_id";
    static final String EXTRA_EMAIL = "account_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long bits = UUID.nameUUIDFromBytes((getPackageName() + "/google").getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
        String id = String.format("1%020d", bits);
        Intent result = new Intent().putExtra(EXTRA_ID, id);
        if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            result.putExtra(EXTRA_EMAIL, "user" + bits % 1000000 + "@gmail.example");
        }
        System.out.println("[google] sign in -> " + id);
        setResult(RESULT_OK, result);
        finish();
    }
}
