// Stand-in for Google Maps' BitmapDescriptor (no registry serves play-services-maps): names the
// marker image (a drawable resource or a default marker's hue); nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
