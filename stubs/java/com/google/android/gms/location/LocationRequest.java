/*
 * Stand-in for Google Play services (location), written for this project from its callers.
 * SettingsClient checks for high accuracy (the GPS provider), the only priority the app asks.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private int priority;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
