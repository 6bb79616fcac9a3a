package geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances between map points.
 */
public class GeoUtils {

    private static final double EARTH_RADIUS_METRES = 6371000.0;

    private GeoUtils() {
    }

    /**
     * Great-circle (haversine) distance between two points, in metres. For example, one degree of
     * latitude is about 111195 m.
     */
    public static double distance(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
