// Stand-in for Google Maps' Marker (no registry serves play-services-maps): a marker the map keeps
// (position, title, snippet) until it is removed or the map is cleared; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker, which hands in its own list of markers. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** A marker without a title shows no info window, as in the real map. */
    public void showInfoWindow() {
        infoWindowShown = title != null;
    }

    public void remove() {
        owner.remove(this);
        infoWindowShown = false;
    }
}
