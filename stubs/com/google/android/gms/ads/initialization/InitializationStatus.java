// Stand-in for Google Mobile Ads' InitializationStatus (no registry serves play-services-ads).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
