// Stand-in for the ads SDK's reward item (ad service, not rebuilt here).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
