// Part of the Google Play services location stand-in (no registry serves play-services-location):
// the one location fix the fused provider answers with. A run sets it with the system property
// "gms.location.fix" ("latitude,longitude", e.g. -Dgms.location.fix=-23.55,-46.63); a test with
// LocationFix.setForTest(latitude, longitude). Unset, no fix is ever delivered.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationFix {
    public static final String PROPERTY = "gms.location.fix";

    private static double[] testFix;

    private LocationFix() {
    }

    /** Test only: the fix to answer with (null for none), in place of the system property. */
    public static synchronized void setForTest(Double latitude, Double longitude) {
        testFix = latitude == null || longitude == null ? null : new double[] {latitude, longitude};
    }

    /** The current fix as a fused-provider Location, or null when none is set. */
    static synchronized Location current() {
        double[] fix = testFix;
        if (fix == null) {
            String value = System.getProperty(PROPERTY);
            if (value == null || value.trim().isEmpty()) {
                return null;
            }
            String[] parts = value.split(",");
            fix = new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        }
        Location location = new Location("fused");
        location.setLatitude(fix[0]);
        location.setLongitude(fix[1]);
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(20.0f);
        return location;
    }
}
