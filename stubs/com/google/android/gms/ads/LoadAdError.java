// Stand-in for Google Mobile Ads' LoadAdError (no registry serves play-services-ads): the error
// every ad load of the stand-in ends with.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
