/*
 * Stand-in for Google Play services (Maps SDK), written for this project from its callers.
 * The part of the world that the map view shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
