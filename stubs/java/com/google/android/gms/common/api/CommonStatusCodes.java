/*
 * Stand-in for Google Play services, written for this project from its callers.
 * Status codes with Google's public values.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    /** The user must act (see ResolvableApiException) before the call can succeed. */
    public static final int RESOLUTION_REQUIRED = 6;
}
