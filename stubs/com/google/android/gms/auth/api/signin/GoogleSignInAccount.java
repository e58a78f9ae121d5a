// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' GoogleSignInAccount.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String email;

    GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    /**
     * Null unless the options asked for the email.
     */
    public String getEmail() {
        return email;
    }
}
