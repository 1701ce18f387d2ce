/*
 * Wraps one of three location sources: an Android Location, a LatLng or a FarmacieCluster item.
 * Each constructor sets only its own field, so the other two stay null.
 */
package com.branoza.federfarma.trovafarmacie;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.branoza.federfarma.application.model.farmacie.FarmacieCluster;

public class GenericLocation {
    Location location;
    LatLng latLng;
    FarmacieCluster clusterItem;

    public GenericLocation(Location location){
        this.location = location;
    }

    public GenericLocation(FarmacieCluster clusterItem){
        this.clusterItem = clusterItem;
    }

    public GenericLocation(LatLng latLng){
        this.latLng = latLng;
    }
}
