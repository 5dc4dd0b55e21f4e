// Stand-in for the ads SDK's rewarded-ad load callback (ad service, not rebuilt here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }
}
