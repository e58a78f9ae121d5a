// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Mobile Ads SDK's RewardItem.
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
