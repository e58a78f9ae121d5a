/*
 * These are AdMobImpl's outcomes of showing an ad; ERROR_NOT_READY means no ad was loaded.
 */
package com.velrorex.openadsdk.AdMob;

public interface AdMobCallBack {
    void onUserEarnedAd();

    void onAdClosed();

    void onAdFailedToShow(int errorCode);
}
