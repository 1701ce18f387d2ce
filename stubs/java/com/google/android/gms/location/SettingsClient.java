/*
 * Stand-in for Google Play services (location), written for this project from its callers.
 * Checks the device's settings for a high-accuracy location: the GPS provider on is a success;
 * in airplane mode the settings can't be changed (SETTINGS_CHANGE_UNAVAILABLE); otherwise the
 * failure is resolvable by the location settings screen (RESOLUTION_REQUIRED).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Task<LocationSettingsResponse> task = new Task<>();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            task.setResult(new LocationSettingsResponse());
        else if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
            task.setException(new ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "airplane mode is on"));
        else
            task.setException(new ResolvableApiException(PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE), "the GPS provider is off"));
        return task;
    }
}
