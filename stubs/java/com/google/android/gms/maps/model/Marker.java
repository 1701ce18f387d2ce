/*
 * Stand-in for Google Play services (Maps SDK), written for this project from its callers.
 * A marker on the plain map surface of GoogleMap: its icon is drawn with its bottom centre at
 * its position. Changes redraw the surface; remove takes it off the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

public final class Marker {
    private static final BitmapDescriptor DEFAULT_ICON = new BitmapDescriptor(null, 0);
    private final List<Marker> map;
    private final View surface;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String snippet;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker: map is its marker list, surface the view that draws them. */
    public Marker(MarkerOptions options, List<Marker> map, View surface) {
        this.map = map;
        this.surface = surface;
        position = options.position;
        icon = options.icon;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        surface.postInvalidate();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        surface.postInvalidate();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        surface.postInvalidate();
    }

    public void remove() {
        map.remove(this);
        surface.postInvalidate();
    }

    /** The icon the map surface draws and hit-tests. */
    public Bitmap iconBitmap() {
        return (icon != null ? icon : DEFAULT_ICON).bitmap(surface.getContext());
    }
}
