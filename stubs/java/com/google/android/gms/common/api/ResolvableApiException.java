/*
 * Stand-in for Google Play services, written for this project from its callers.
 * A RESOLUTION_REQUIRED failure with the screen that lets the user resolve it.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class ResolvableApiException extends ApiException {
    private final PendingIntent resolution;

    public ResolvableApiException(PendingIntent resolution, String message) {
        super(CommonStatusCodes.RESOLUTION_REQUIRED, message);
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
