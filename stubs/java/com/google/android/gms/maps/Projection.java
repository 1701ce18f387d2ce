/*
 * Stand-in for Google Play services (Maps SDK), written for this project from its callers.
 * A Web-Mercator projection of one camera over the map view's size: the world is a square of
 * tile * 2^zoom pixels, the camera target is at the view's centre. World coordinates below run
 * from 0 to 1, west to east and north to south.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;
    final LatLng target;
    final float zoom;
    final float tile;
    final int width;
    final int height;

    Projection(CameraPosition camera, float tile, int width, int height) {
        target = camera.target;
        zoom = camera.zoom;
        this.tile = tile;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = scale(zoom);
        return new Point((int) Math.round(width / 2.0 + (worldX(location.longitude) - worldX(target.longitude)) * scale),
                (int) Math.round(height / 2.0 + (worldY(location.latitude) - worldY(target.latitude)) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return offset(target, point.x - width / 2.0, point.y - height / 2.0, scale(zoom));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }

    double scale(float zoom) {
        return tile * Math.pow(2, zoom);
    }

    /** The place dx, dy pixels away from another, at scale pixels per world unit. */
    static LatLng offset(LatLng from, double dx, double dy, double scale) {
        return fromWorld(worldX(from.longitude) + dx / scale, worldY(from.latitude) + dy / scale);
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
