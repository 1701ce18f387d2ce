/*
 * Stand-in for Google Play services (location), written for this project from its callers.
 * The answer of a successful settings check.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
