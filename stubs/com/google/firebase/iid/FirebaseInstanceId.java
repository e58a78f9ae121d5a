// Stand-in for Firebase: only the members this project calls, written from their callers.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId: a push token made from the package name.
 */
public class FirebaseInstanceId {

    private final String token;

    private FirebaseInstanceId(String token) {
        this.token = token;
    }

    /**
     * Throws IllegalStateException before FirebaseApp.initializeApp, as the real one does.
     */
    public static FirebaseInstanceId getInstance() {
        String pkg = FirebaseApp.getInstance().getApplicationContext().getPackageName();
        return new FirebaseInstanceId(UUID.nameUUIDFromBytes((pkg + "/fcm").getBytes()).toString().replace("-", ""));
    }

    public String getToken() {
        return token;
    }
}
