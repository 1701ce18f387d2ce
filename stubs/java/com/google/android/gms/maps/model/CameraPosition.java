/*
 * Stand-in for Google Play services (Maps SDK), written for this project from its callers.
 * Where the camera looks (its target, at the view's centre) and how close (its zoom level).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
