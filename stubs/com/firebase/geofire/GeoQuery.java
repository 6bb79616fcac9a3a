// Stand-in for GeoFire for Android's GeoQuery (no registry serves it): watches the GeoFire
// location in the Database stand-in and tells each listener which keys lie within the radius (km,
// great-circle distance from the centre): entered / moved / exited, and ready after the first pass.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GeoQuery {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private final GeoFire geoFire;
    private final GeoLocation center;
    private final double radius;

    GeoQuery(GeoFire geoFire, GeoLocation center, double radius) {
        this.geoFire = geoFire;
        this.center = center;
        this.radius = radius;
    }

    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        // GeoFire reads only the geohash ranges that cover the circle and rejects a listener added
        // twice; this stub listens to the whole location and measures every child against the
        // radius on each change.
        geoFire.getDatabaseReference().addValueEventListener(new ValueEventListener() {
            private final Map<String, GeoLocation> inside = new HashMap<>();
            private boolean ready;

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, GeoLocation> now = new HashMap<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    GeoLocation location = locationOf(child);
                    if (location != null && distanceKm(center, location) <= radius) now.put(child.getKey(), location);
                }
                for (Iterator<Map.Entry<String, GeoLocation>> it = inside.entrySet().iterator(); it.hasNext(); ) {
                    String key = it.next().getKey();
                    if (!now.containsKey(key)) {
                        it.remove();
                        listener.onKeyExited(key);
                    }
                }
                for (Map.Entry<String, GeoLocation> e : now.entrySet()) {
                    GeoLocation before = inside.put(e.getKey(), e.getValue());
                    if (before == null) listener.onKeyEntered(e.getKey(), e.getValue());
                    else if (!before.equals(e.getValue())) listener.onKeyMoved(e.getKey(), e.getValue());
                }
                if (!ready) {
                    ready = true;
                    listener.onGeoQueryReady();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                listener.onGeoQueryError(error);
            }
        });
    }

    private static GeoLocation locationOf(DataSnapshot entry) {
        Object lat = entry.child("l/0").getValue();
        Object lng = entry.child("l/1").getValue();
        if (!(lat instanceof Number) || !(lng instanceof Number)) return null;
        return new GeoLocation(((Number) lat).doubleValue(), ((Number) lng).doubleValue());
    }

    static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
