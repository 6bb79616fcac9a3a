// Stand-in for Google Mobile Ads' RewardItem (no registry serves play-services-ads).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();
}
