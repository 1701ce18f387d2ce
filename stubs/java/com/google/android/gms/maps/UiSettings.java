/*
 * Stand-in for Google Play services (Maps SDK), written for this project from its callers.
 * The plain map surface has no tilt or rotation gestures, compass or my-location button, so
 * these settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
