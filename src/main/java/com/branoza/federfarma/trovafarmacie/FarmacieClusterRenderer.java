/*
 * Draws pharmacy cluster items with icons chosen from four flags: search result, open, selected
 * and favourite. Each drawable is loaded lazily through BitmapDescriptorFactory and cached in a
 * field, so it is decoded once per renderer. Before a marker is added it receives its icon, title
 * and the item id as snippet. updateMarker re-applies the icon after an item's flags change, and
 * every cluster bubble uses the farma_green colour.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.model.farmacie.FarmacieCluster;

public class FarmacieClusterRenderer extends DefaultClusterRenderer<FarmacieCluster> {
    final int clusterColor;

    BitmapDescriptor farmaciaIconGreen;
    BitmapDescriptor farmaciaIconGreenBig;
    BitmapDescriptor farmaciaIconGreenFav;
    BitmapDescriptor farmaciaIconGreenFavBig;

    BitmapDescriptor farmaciaIconOrange;
    BitmapDescriptor farmaciaIconOrangeBig;
    BitmapDescriptor farmaciaIconOrangeFav;
    BitmapDescriptor farmaciaIconOrangeFavBig;

    BitmapDescriptor searchPositionIcon;

    public FarmacieClusterRenderer(Context context, GoogleMap map, ClusterManager<FarmacieCluster> clusterManager) {
        super(context, map, clusterManager);
        // The colour is resolved once here and returned for every cluster size.
        clusterColor = context.getResources().getColor(R.color.farma_green);
    }

    /**
     * Refreshes the icon of an already rendered item after its flags change. If the item has no
     * marker of its own, for example because it sits inside a cluster, nothing happens and
     * onBeforeClusterItemRendered will pick the icon when it is drawn.
     */
    public void updateMarker(FarmacieCluster cluster){
        Marker marker = getMarker(cluster);
        if ( marker != null ) {
            marker.setIcon(getImage(cluster.isOpen(), cluster.isSelected(), cluster.isSearchResult(), cluster.isFavorite()));
        }
    }

    @Override
    public Marker getMarker(Cluster<FarmacieCluster> cluster) {
        return super.getMarker(cluster);
    }

    @Override
    public Marker getMarker(FarmacieCluster cluster) {
        return super.getMarker(cluster);
    }

    @Override
    protected void onClusterItemRendered(FarmacieCluster cluster, Marker marker) {
        super.onClusterItemRendered(cluster, marker);
        // Sets the icon again once the marker exists, using the item's flags at that moment.
        updateMarker(cluster);
    }

    @Override
    protected void onBeforeClusterItemRendered(FarmacieCluster item, MarkerOptions markerOptions) {
        markerOptions.icon(getImage(item.isOpen(), item.isSelected(), item.isSearchResult(), item.isFavorite()));
        markerOptions.title(item.getTitle());

        // The item id is stored as a string in the snippet, so the marker carries it.
        markerOptions.snippet(item.getId()+"");
    }

    /**
     * A search result overrides every other flag. Otherwise open selects green and closed selects
     * orange, selected selects the big variant, and favourite selects the fav variant. For
     * example, closed, selected and favourite gives farmacia_orange_fav_big.
     */
    BitmapDescriptor getImage(boolean isOpen, boolean isSelected, boolean isSearchResult, boolean isFavorite){
        if (isSearchResult ){
            if ( searchPositionIcon == null)
                searchPositionIcon = BitmapDescriptorFactory.fromResource(R.drawable.search_marker);
            return searchPositionIcon;
        }

        if (isOpen) {
            if (isSelected) {
                if (isFavorite){
                    if ( farmaciaIconGreenFavBig == null)
                        farmaciaIconGreenFavBig = BitmapDescriptorFactory.fromResource(R.drawable.farmacia_green_fav_big);
                    return farmaciaIconGreenFavBig;
                }
                else {
                    if ( farmaciaIconGreenBig == null)
                        farmaciaIconGreenBig = BitmapDescriptorFactory.fromResource(R.drawable.farmacia_green_big);
                    return farmaciaIconGreenBig;
                }
            }
            else{
                if (isFavorite) {
                    if ( farmaciaIconGreenFav == null)
                        farmaciaIconGreenFav = BitmapDescriptorFactory.fromResource(R.drawable.farmacia_green_fav);
                    return farmaciaIconGreenFav;
                }
                else{
                    if ( farmaciaIconGreen == null)
                        farmaciaIconGreen = BitmapDescriptorFactory.fromResource(R.drawable.farmacia_green);
                    return farmaciaIconGreen;
                }
            }
        }
        else {
            if (isSelected) {
                if (isFavorite){
                    if ( farmaciaIconOrangeFavBig == null)
                        farmaciaIconOrangeFavBig = BitmapDescriptorFactory.fromResource(R.drawable.farmacia_orange_fav_big);
                    return farmaciaIconOrangeFavBig;
                }
                else {
                    if ( farmaciaIconOrangeBig == null)
                        farmaciaIconOrangeBig = BitmapDescriptorFactory.fromResource(R.drawable.farmacia_orange_big);
                    return farmaciaIconOrangeBig;
                }
            }
            else{
                if (isFavorite) {
                    if ( farmaciaIconOrangeFav == null)
                        farmaciaIconOrangeFav = BitmapDescriptorFactory.fromResource(R.drawable.farmacia_orange_fav);
                    return farmaciaIconOrangeFav;
                }
                else{
                    if ( farmaciaIconOrange == null)
                        farmaciaIconOrange = BitmapDescriptorFactory.fromResource(R.drawable.farmacia_orange);
                    return farmaciaIconOrange;
                }
            }
        }
    }

    /**
     * Every cluster gets the same colour regardless of clusterSize.
     */
    @Override
    protected int getColor(int clusterSize) {
        return clusterColor;
    }
}
