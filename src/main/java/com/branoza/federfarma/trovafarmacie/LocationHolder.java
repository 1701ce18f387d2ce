/*
 * Keeps a map region (LatLngBounds) and the device's last known Location, read through the Android
 * LocationManager. initBoundaries must run first: it stores the bounds and creates the manager.
 * When permission is granted and GPS is enabled, it also sends any cached fix to the callback,
 * registers a one-shot network listener and then sends defaultBounds to that same callback, so the
 * callback's implementation must tell Location and LatLngBounds values apart. getLastKnownLocation
 * and its two wrappers read the GPS cache, then the network cache, then mLastKnown, which the
 * listener also fills. openGPSDialog asks Play services whether location settings are adequate and
 * either starts the system resolution dialog or handles airplane mode.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.Utils.GenericCallBack;

/**
 * Class that holds the location.
 * The location is acquired by the OS locationProvider
 */
public class LocationHolder {

    public static final int REQUEST_ENABLE_GPS = 516;
    /**
     * Request code for the settings resolution started in openGPSDialog; the fragment gets it back
     * in its activity-result callback.
     */
    public static final int REQUEST_CHECK_SETTINGS = 214;
    /**
     * Fallback region: initBoundaries stores it when no bounds are passed, getBoundaries returns
     * it while mBounds is null, and initBoundaries hands it to the callback after registering the
     * listener.
     */
    private static LatLngBounds defaultBounds = new LatLngBounds(new LatLng(33.253702052287885, 5.274474509060383), new LatLng(48.49250452469149, 19.384904243052006));
    /**
     * Null until initBoundaries runs; getLastKnownLocation checks for that before using it.
     */
    LocationManager locationManager;
    private LatLngBounds mBounds;
    /**
     * Last fix seen, written by the listener and by getLastKnownLocation whenever a provider has a
     * cached fix; returned when both providers have none.
     */
    private Location mLastKnown;
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Returns false only when permission is granted and GPS is on but neither provider has a
     * cached fix. If permission is false or GPS is off, it just stores bounds and manager, makes
     * no callback and returns true.
     */
    public boolean initBoundaries(Context context, LatLngBounds bounds, boolean permissionGranted, final GenericCallBack callback) {
        // if bounds == null then set the default bounds (the entire italy)
        this.mBounds = bounds != null ? bounds : defaultBounds;
        // initialize the Location Manager
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean locationPresent = true;

        // The GPS provider must be enabled even though the listener below listens on the network
        // provider.
        if (permissionGranted && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // get the last known position
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (lastKnownLocation == null) {
                // The network cache is tried only when GPS has no cached fix.
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (lastKnownLocation != null) {
                // A cached fix reaches the callback at once, before any live update.
                callback.execute(lastKnownLocation);
            } else {
                // no known location yet: return false
                locationPresent = false;
            }

            // listener for locationProvider changes
            final boolean[] locationReceived = {false};
            LocationListener locationListener = new LocationListener() {

                // Assigned on every fix, so the null check below passes whenever the outer
                // callback is non-null; clearing it and removing updates makes the listener
                // deliver a single fix.
                GenericCallBack onLocationChangedCallback;

                @Override
                public void onLocationChanged(Location loc) {
                    onLocationChangedCallback = callback;
                    locationReceived[0] = true;
                    // Notify to the caller the recovered position
                    mLastKnown = loc;

                    if (onLocationChangedCallback != null) {
                        onLocationChangedCallback.execute(loc);
                        onLocationChangedCallback = null;
                        // Unregisters after the first delivered fix, so later fixes reach neither
                        // the callback nor mLastKnown.
                        locationManager.removeUpdates(this);
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            };
            // Zero time and distance let the provider report as soon as it can; updates arrive on
            // the looper of the calling thread, which therefore needs one.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener);
            // The callback receives defaultBounds here, whatever bounds argument was given.
            callback.execute(defaultBounds);
        }
        return locationPresent;
    }

    public Location getPosition() {
        return getLastKnownLocation();
    }

    /**
     * Null whenever getLastKnownLocation finds nothing, e.g. before initBoundaries has run and no
     * fix was ever received.
     */
    public LatLng getPositionLatLng() {
        Location location = getLastKnownLocation();

        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            return null;
        }
    }

    /**
     * GPS cache first, then network cache; a found fix overwrites mLastKnown. With no manager it
     * just returns mLastKnown.
     */
    public Location getLastKnownLocation() {

        if (locationManager != null) {
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (lastKnownLocation == null) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (lastKnownLocation == null) {
                return mLastKnown;

            } else {
                mLastKnown = lastKnownLocation;
            }
        }

        return mLastKnown;
    }

    /**
     * The success listener runs when settings already satisfy a high-accuracy request; failures
     * are sorted by status code below. The fragment must be attached, since its activity and
     * context are used.
     */
    public void openGPSDialog(Fragment fragment, OnSuccessListener onSuccessListener) {
        LocationRequest locationRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Creo il builder per creare l'oggetto da passare al SettingsClient
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // Forzo a true l'impostazione per mostrare la dialog
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
        // Inizializzo la l'oggetto mSettingsClient
        mSettingsClient = LocationServices.getSettingsClient(fragment.getActivity());

        // Check if the device's location settings are adequate for the app's needs using the
        // SettingsClient.checkLocationSettings method, passing in a LocationSettingsRequest object that
        // specifies the types of location services the app wants to use
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(onSuccessListener).addOnFailureListener(e -> {
            // Assumes every failure from checkLocationSettings is an ApiException; another type
            // would throw ClassCastException here.
            int statusCode = ((ApiException) e).getStatusCode();

            switch (statusCode) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // chiedere di far accendere il GPS
                        ResolvableApiException rae = (ResolvableApiException) e;
                        // Started through the fragment so the result comes back to that fragment
                        // with REQUEST_CHECK_SETTINGS.
                        fragment.startIntentSenderForResult(rae.getResolution().getIntentSender(), REQUEST_CHECK_SETTINGS, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException sie) {
                        Log.e(Constants.LOG_TAG, "Impossibile eseguire la richiesta");
                    }
                    break;
                // The settings cannot be fixed by a dialog; the user is told only when airplane
                // mode is on. Other status codes fall through with no action.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.e(Constants.LOG_TAG, "Non è stato possibile recuperare il valore dei Settings");

                    // gestisco la modalità aereo
                    if (isAirplaneModeOn(fragment.getContext())) {
                        airplaneModeOnStart(fragment);
                    }
                    break;
            }
        }).addOnCanceledListener(() -> Log.e(Constants.LOG_TAG, "checkLocationSettings -> onCanceled"));
    }

    private static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, i.e. airplane mode off; any nonzero value counts as on.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Not cancelable, so the OK button is the way to dismiss it; dismissal then calls the
     * activity's back handling, leaving the current screen.
     */
    public void airplaneModeOnStart(final Fragment f) {
        new AlertDialog.Builder(f.getContext())
                .setTitle(f.getContext().getResources().getString(R.string.warning))
                .setMessage(f.getContext().getResources().getString(R.string.airplane_mode_on_start_message))
                .setPositiveButton(f.getContext().getResources().getString(R.string.btn_ok), null)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        f.getActivity().onBackPressed();
                    }
                }).show();
    }

    /**
     * Lazily falls back to defaultBounds, also after setBoundaries(null).
     */
    public LatLngBounds getBoundaries() {
        // if mBounds is null then set the default value (the entire italy)
        if (mBounds == null) {
            mBounds = defaultBounds;
        }
        return mBounds;
    }

    public void setBoundaries(LatLngBounds boundaries) {
        this.mBounds = boundaries;
    }
}
