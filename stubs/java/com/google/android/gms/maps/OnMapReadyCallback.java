/*
 * Stand-in for Google Play services (Maps SDK), written for this project from its callers.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
