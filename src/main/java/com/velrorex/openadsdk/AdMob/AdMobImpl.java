package com.velrorex.openadsdk.AdMob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * One rewarded ad: it starts loading when built and can be shown once. The ads SDK is driven on
 * the UI thread, whichever thread the game calls from.
 */
public class AdMobImpl {
    /** The code given to onAdFailedToShow when no loaded ad is waiting. */
    public static final int ERROR_NOT_READY = -1;

    public interface AdCallBack {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);
    }

    /** Kept for the ad's server-side verification, which the ads library here does not offer. */
    private final String customData;
    private final AdMobCallBack adMobCallBack;
    private volatile RewardedAd rewardedAd;

    public AdMobImpl(final Activity activity, final String adId, String customData, final AdCallBack adCallBack, AdMobCallBack adMobCallBack) {
        this.customData = customData;
        this.adMobCallBack = adMobCallBack;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAd.load(activity, adId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        adCallBack.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        adCallBack.onAdFailedToLoad(error.getCode());
                    }
                });
            }
        });
    }

    public boolean isReady() {
        return rewardedAd != null;
    }

    /** Shows the loaded ad: reward, then close; a failure, or no loaded ad, gives onAdFailedToShow. */
    public void showAd(final Activity activity) {
        final RewardedAd ad = rewardedAd;
        rewardedAd = null;
        if (ad == null) {
            adMobCallBack.onAdFailedToShow(ERROR_NOT_READY);
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                adMobCallBack.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                adMobCallBack.onAdFailedToShow(error.getCode());
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ad.show(activity, rewardItem -> adMobCallBack.onUserEarnedAd());
            }
        });
    }
}
