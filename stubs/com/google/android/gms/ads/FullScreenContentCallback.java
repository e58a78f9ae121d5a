// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's FullScreenContentCallback.
 */
public abstract class FullScreenContentCallback {

    /** Code of the error when an ad is shown a second time. */
    public static final int ERROR_CODE_AD_REUSED = 1;

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
