// Stand-in for Google Play services' FusedLocationProviderApi (no registry serves
// play-services-location): a request is answered once, on the main looper, with the one fix that
// LocationFix holds; with no fix set, no location ever arrives.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
