/*
 * Stand-in for Google Play services (location), written for this project from its callers.
 * Status codes with Google's public values.
 */
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {
    /** The location settings can't be changed from here, e.g. in airplane mode. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
