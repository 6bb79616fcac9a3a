// Stand-in for Google Mobile Ads' AdRequest (no registry serves play-services-ads): a request that
// carries nothing, since the stand-in never loads an ad.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
