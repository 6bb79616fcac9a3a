// Stand-in for GeoFire for Android's GeoFire (no registry serves it): stores each key's location
// under the given Realtime Database location (the Database stand-in) as GeoFire does,
// <key> = {g: geohash, l: [latitude, longitude]}, and makes distance queries over them.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoFire {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final int HASH_PRECISION = 10;

    private final DatabaseReference databaseReference;

    public GeoFire(DatabaseReference databaseReference) {
        this.databaseReference = databaseReference;
    }

    public DatabaseReference getDatabaseReference() {
        return databaseReference;
    }

    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> value = new HashMap<>();
        value.put("g", geoHash(location));
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        // GeoFire also sets the geohash as the node's priority when it writes a location; this
        // stub writes the value with no priority.
        databaseReference.child(key).setValue(value);
    }

    public void removeLocation(String key) {
        databaseReference.child(key).removeValue();
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(this, center, radius);
    }

    static String geoHash(GeoLocation location) {
        double[] lat = {-90, 90}, lon = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0, ch = 0;
        while (hash.length() < HASH_PRECISION) {
            double[] range = even ? lon : lat;
            double value = even ? location.longitude : location.latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value > mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
