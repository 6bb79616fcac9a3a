// Stand-in for Google Maps' Projection (no registry serves play-services-maps): the visible region
// of a flat (untilted) Web-Mercator map, from the camera target and zoom on the map view's size. At
// zoom z the world is 256 * 2^z dp wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final float widthDp;
    private final float heightDp;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * The corners always form an axis-aligned box; the real region becomes a trapezoid when the
     * camera is tilted.
     */
    public VisibleRegion getVisibleRegion() {
        double world = 256.0 * Math.pow(2.0, camera.zoom);
        double cx = (camera.target.longitude + 180.0) / 360.0 * world;
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        sinLat = Math.max(-0.9999, Math.min(0.9999, sinLat));
        double cy = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;
        double halfW = Math.min(widthDp / 2.0, world / 2.0);
        double halfH = heightDp / 2.0;

        double north = latitude(cy - halfH, world);
        double south = latitude(cy + halfH, world);
        double west = longitude(cx - halfW, world);
        double east = longitude(cx + halfW, world);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    private static double longitude(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    private static double latitude(double y, double world) {
        double clamped = Math.max(0.0, Math.min(world, y));
        double n = Math.PI - 2.0 * Math.PI * clamped / world;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
