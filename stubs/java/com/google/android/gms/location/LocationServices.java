/*
 * Stand-in for Google Play services (location), written for this project from its callers.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
