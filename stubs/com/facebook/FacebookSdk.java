// Stand-in for the Facebook SDK: only the members this project calls, written from their callers.
package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: only remembers that it was initialized.
 */
public final class FacebookSdk {

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
        System.out.println("[facebook] sdkInitialize " + context.getPackageName());
    }
}
