// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Mobile Ads SDK's MobileAds.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        System.out.println("[ads] initialize " + context.getPackageName());
    }
}
