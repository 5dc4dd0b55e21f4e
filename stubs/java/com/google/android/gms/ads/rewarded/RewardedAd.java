// Stand-in for the ads SDK's rewarded ad (ad service, not rebuilt here): every load succeeds later
// on the main thread unless a test sets available to false (no ad to serve), and show() grants the
// reward at once unless a test sets watchedToEnd to false (the user closes the ad early).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    public static boolean available = true;
    public static boolean watchedToEnd = true;

    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        if (available)
            new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (fullScreenContentCallback != null)
            fullScreenContentCallback.onAdShowedFullScreenContent();
        if (watchedToEnd)
            rewardListener.onUserEarnedReward(new RewardItem());
        if (fullScreenContentCallback != null)
            fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
