// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for the Mobile Ads SDK's OnUserEarnedRewardListener.
 */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
