/*
 * Stand-in for Google Play services (Maps SDK), written for this project from its callers.
 * A camera change made by CameraUpdateFactory: the new camera worked out from the current one.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Step {
        CameraPosition apply(Projection current);
    }

    final Step step;

    CameraUpdate(Step step) {
        this.step = step;
    }
}
