/*
 * Stand-in for Google Play services (Tasks API), written for this project from its callers.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
