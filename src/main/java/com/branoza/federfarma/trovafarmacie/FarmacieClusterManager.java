/*
 * Cluster manager that installs FarmacieClusterRenderer as its renderer. It passes camera-idle
 * events to an extra listener before running the standard reclustering. SUPERZOOM is the zoom
 * level that FarmacieQueryManager.getZoom returns.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;

public class FarmacieClusterManager<T extends ClusterItem> extends ClusterManager<T> {
    public static final Integer SUPERZOOM = 14;

    GoogleMap.OnCameraIdleListener onCameraIdle;

    public FarmacieClusterManager(Context context, GoogleMap map, GoogleMap.OnCameraIdleListener listener) {
        super(context, map);
        onCameraIdle = listener;
        setRenderer((ClusterRenderer) new FarmacieClusterRenderer(context, map, (ClusterManager) this));
    }

    @Override
    public void onCameraIdle(){
        // The outside listener runs first and super then reclusters. The listener given to the
        // constructor must be non-null.
        onCameraIdle.onCameraIdle();
        super.onCameraIdle();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
            return super.onMarkerClick(marker);
    }
}
