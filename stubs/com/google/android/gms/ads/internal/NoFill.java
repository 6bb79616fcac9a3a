// Part of the Google Mobile Ads stand-in (no registry serves play-services-ads): no ad is ever
// served here, so every load answers later, on the main looper, with a "no fill" LoadAdError.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.LoadAdError;

public final class NoFill {
    private static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    public static LoadAdError error() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static <AdT> void failLoad(final AdLoadCallback<AdT> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(error());
            }
        });
    }
}
