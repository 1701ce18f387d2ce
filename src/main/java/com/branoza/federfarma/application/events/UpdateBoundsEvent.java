/*
 * Event wrapping a Google Maps LatLngBounds, stored as passed; the public field may be reassigned
 * later.
 */
package com.branoza.federfarma.application.events;

import com.google.android.gms.maps.model.LatLngBounds;

public class UpdateBoundsEvent {

    public LatLngBounds bounds = null;

    public UpdateBoundsEvent(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
