package com.velrorex.openadsdk.AdMob;

import android.app.Activity;

public class AdMobImpl {
    public interface AdCallBack {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);
    }

    public AdMobImpl(Activity activity, String adId, String customData, AdCallBack adCallBack, AdMobCallBack adMobCallBack) {
    }

    public boolean isReady() {
        return false;
    }

    public void showAd(Activity activity) {
    }
}
