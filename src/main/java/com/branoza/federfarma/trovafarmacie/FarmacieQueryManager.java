/*
 * Builds pharmacy requests from the presenter's state, reading its fields such as mLocationHolder
 * directly. getFarmacie takes the current map state, or the previous one for the custom
 * instruction. In any state other than idle and init-no-GPS it sends a nearby request centred on
 * one point; otherwise it sends a request over the location holder's bounds. The point and state
 * of the last nearby request are kept for the getters.
 */
package com.branoza.federfarma.trovafarmacie;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.application.model.farmacie.FarmacieRequest;
import com.branoza.federfarma.application.model.farmacie.FarmacieResponse;

import retrofit2.Call;

public class FarmacieQueryManager  {

    LatLng lastPositionForQuery;
    int lastStateForQuery;

    TrovaFarmaciePresenter mPresenter;

    public FarmacieQueryManager(TrovaFarmaciePresenter presenter){
        mPresenter = presenter;
        // If the location holder cannot supply a position yet, the exception is logged and the
        // fields keep their defaults of null and 0.
        try {
            lastPositionForQuery = mPresenter.mLocationHolder.getPositionLatLng();
            lastStateForQuery = mPresenter.getMapState();
        }
        catch (Exception e){
            Log.e(Constants.LOG_TAG, "Eccezione nell'inizializzazione di lastPositionForQuery", e);
        }
    }

    public FarmacieRequest getQuery(){
        return getFarmacieQuery();
    }

    private FarmacieRequest getFarmacieQuery(){
        // The only-open filter maps to "0" when on and "1" when off, and the bookable flag maps to
        // 1 or 0. The position passed is the last recorded one and can still be null.
        return new FarmacieRequest(mPresenter.mLocationHolder.getBoundaries(), 40, "orari", mPresenter.getDateFilter(), mPresenter.mOnlyOpenedFilter ? "0" : "1", mPresenter.getServiziDisponibili(), lastPositionForQuery, mPresenter.getOnlyBookabledButtonValue() ? 1 : 0);
    }

    private FarmacieRequest getFarmacieVicineQuery(int mapState){
        LatLng position = getLastPosition(mapState);
        // The bounds collapse to a single point, so the request is defined by that position rather
        // than by a visible area.
        LatLngBounds  bound = new LatLngBounds(position, position);
        return new FarmacieRequest(bound, 100, "orari", mPresenter.getDateFilter(), mPresenter.mOnlyOpenedFilter ? "0" : "1", mPresenter.getServiziDisponibili(), position, mPresenter.getOnlyBookabledButtonValue() ? 1 : 0);
    }

    Call<FarmacieResponse> getFarmacie(Integer customInstruction){
        Integer mapState;

        // A customInstruction of 50 makes the query use the previous map state instead of the current
        // one.
        if (customInstruction != Constants.CUSTOM_INSTRUCTION_USE_PREVIOUS_MAP_STATE )
            mapState = mPresenter.getMapState();
        else
            mapState = mPresenter.getPreviousMapState();

        // Every state except idle and init-no-GPS goes to farmacieVicine. Idle and init-no-GPS use
        // the bounds query.
        if ( mapState != Constants.MAPS_STATE_IDLE && mapState != Constants.MAPS_STATE_INIT_NO_GPS)
            return mPresenter.getHttpInteractor().farmacieVicine(getFarmacieVicineQuery(mapState));
        else
            return mPresenter.getHttpInteractor().farmacieCall(getQuery());
    }

    public Integer getZoom(){
        return FarmacieClusterManager.SUPERZOOM;
    }

    /**
     * Applies the same state test as getFarmacie, but always to the current map state.
     */
    public boolean doSetFirstAsNearest(){
        return ( mPresenter.getMapState() != Constants.MAPS_STATE_IDLE && mPresenter.getMapState() != Constants.MAPS_STATE_INIT_NO_GPS);
    }

    private LatLng getLastPosition(Integer mapState) {
        // A null state falls back to the presenter's previous map state.
        if ( mapState == null )
            mapState = mPresenter.getPreviousMapState();

        // State 20 uses the last searched position. Every other state uses the location holder's
        // position or, with no fix yet, the centre of its bounds (the visible area). The position
        // and state are recorded for the getters below.
        if ( mapState == Constants.MAPS_STATE_SEARCH )
            lastPositionForQuery = mPresenter.lastSearchedPosition.getPosition();
        else{
            lastPositionForQuery = mPresenter.mLocationHolder.getPositionLatLng();
            if (lastPositionForQuery == null)
                lastPositionForQuery = mPresenter.mLocationHolder.getBoundaries().getCenter();
        }

        lastStateForQuery = mapState;

        return lastPositionForQuery;
    }

    public LatLng getLastPositionForQuery(){ return lastPositionForQuery; }

    public int getLastStateForQuery(){ return lastStateForQuery; }
}
