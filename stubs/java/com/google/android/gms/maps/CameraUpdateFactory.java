/*
 * Stand-in for Google Play services (Maps SDK), written for this project from its callers.
 * Zoom levels stay between 2 (whole world) and 21 (buildings).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(current -> at(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> at(latLng, zoom));
    }

    /** Zooms by amount levels keeping the place under focus (a screen point) where it is. */
    public static CameraUpdate zoomBy(float amount, Point focus) {
        return new CameraUpdate(current -> {
            LatLng fixed = current.fromScreenLocation(focus);
            float zoom = clamp(current.zoom + amount);
            return at(Projection.offset(fixed, current.width / 2.0 - focus.x, current.height / 2.0 - focus.y, current.scale(zoom)), zoom);
        });
    }

    /** Fits the bounds into the map view, padding pixels in from each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(current -> {
            if (current.width == 0 || current.height == 0)
                throw new IllegalStateException("The map view has no size yet: bounds can't be fitted into it");
            return fit(bounds, current.width, current.height, padding, current);
        });
    }

    /** Fits the bounds into a width x height box at the centre of the map view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(current -> fit(bounds, width, height, padding, current));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, Projection current) {
        double west = Projection.worldX(bounds.southwest.longitude), east = Projection.worldX(bounds.northeast.longitude);
        if (east < west)
            east += 1;
        double north = Projection.worldY(bounds.northeast.latitude), south = Projection.worldY(bounds.southwest.latitude);
        // Pixels per world unit that fit; a single point fits at any zoom, so it gets the closest.
        double scale = Math.min((width - 2 * padding) / (east - west), (height - 2 * padding) / (south - north));
        return at(Projection.fromWorld((west + east) / 2, (north + south) / 2), (float) (Math.log(scale / current.tile) / Math.log(2)));
    }

    private static CameraPosition at(LatLng target, float zoom) {
        return new CameraPosition(target, clamp(zoom));
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
