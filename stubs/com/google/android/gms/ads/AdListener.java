// Stand-in for Google Mobile Ads' AdListener (no registry serves play-services-ads).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
