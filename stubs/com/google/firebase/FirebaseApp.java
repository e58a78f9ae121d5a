// Stand-in for Firebase: only the members this project calls, written from their callers.
package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp: the default app, made on the first initializeApp.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Returns the default app (the real one returns null when the app has no Firebase options).
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    /**
     * Throws IllegalStateException before initializeApp, as the real one does.
     */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
