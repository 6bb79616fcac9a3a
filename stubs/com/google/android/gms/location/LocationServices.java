// Stand-in for Google Play services' LocationServices (no registry serves play-services-location):
// FusedLocationApi answers each request once, on the main looper, with LocationFix's one fix.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.IdentityHashMap;
import java.util.Map;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Map<LocationListener, Runnable> pending = new IdentityHashMap<>();

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            // Client, interval and priority are ignored and one update is sent; the real provider
            // needs a connected client and repeats until removed.
            final Location fix = LocationFix.current();
            if (fix == null) {
                return;
            }
            Runnable answer = new Runnable() {
                @Override
                public void run() {
                    if (pending.remove(listener) == this) {
                        listener.onLocationChanged(fix);
                    }
                }
            };
            pending.put(listener, answer);
            new Handler(Looper.getMainLooper()).post(answer);
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            pending.remove(listener);
        }
    };

    private LocationServices() {
    }
}
