// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's LoadAdError.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
