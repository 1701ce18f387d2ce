/*
 * Defines the contract between a map screen's View and its Presenter, both nested here so each can
 * name the other's type. The View side receives commands: camera moves, list and card refreshes,
 * detail display, progress toggles, and hand-offs to the dialer or browser. The Presenter side
 * holds the screen's shared state, such as map state, bounds, the selected item, service and date
 * filters and favorites, and it starts downloads and location setup. Two types tie the pair
 * together beyond this interface: the View returns a FarmacieClusterManager, and both sides pass
 * TrovaFarmaciePresenter.FarmacieAdapter.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.branoza.federfarma.Utils.GenericCallBack;
import com.branoza.federfarma.application.BasePresenter;
import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.OnBackInterface;
import com.branoza.federfarma.application.model.farmacie.DateFilter;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.FarmacieResponse;
import com.branoza.federfarma.application.model.farmacie.ServiziDisponibili;
import com.branoza.federfarma.application.model.orari.OrariResponse;

public interface TrovaFarmacieContract {

    /**
     * BaseView is parameterised with this contract's Presenter, so an implementation is typed to
     * this presenter, and OnBackInterface adds back-navigation handling.
     */
    interface View extends BaseView<Presenter>, OnBackInterface {

        /**
         * The selected Farmacia comes with the OrariResponse, so the implementation gets both in
         * one call.
         */
        void onOrariDetailAvailable(final OrariResponse orariResponse, Farmacia selectedFarmacia);

        void showOrariDetail(final Farmacia farmacia);

        /**
         * mapState is a plain int here, the same type that Presenter.setMapState takes and
         * Presenter.getMapState returns.
         */
        void updateMap(final int mapState);

        void showOrHideToolbarProgress(int visibility);

        void openDialer(String number);

        void expandCard();

        void onSchedaFarmaciaAvailable(final Farmacia farmacia);

        /**
         * zoomLevel and idFarmacia are boxed Integers, so callers may pass null. Implementations
         * decide what null means.
         */
        void focusOnCoords(LatLng coords, Integer zoomLevel, Integer idFarmacia, boolean isOutSideOfSearch, boolean changeZoomIfPresent);

        /**
         * It takes the same parameters as focusOnCoords, and having a separate method lets
         * swipe-driven focusing be handled apart from other focus requests.
         */
        void focusOnCoordsWhenSwipe(LatLng coords, Integer zoomLevel, Integer idFarmacia, boolean isOutSideOfSearch, boolean changeZoomIfPresent);

        /**
         * It takes only coordinates and a boxed zoom, with no id or flags.
         */
        void focusOnCoordsForSearchResult(LatLng coords, Integer zoomLevel);

        void navigateTo(final LatLng position);

        /**
         * Overloaded. This version fits the given bounds, and the one below centres on a Location
         * with its own zoom.
         */
        void moveCamera(LatLngBounds boundaries);

        void moveCamera(final Location location, final int zoom);

        void onDownloadListError(Throwable error);

        void showSchedaFarmacia(final Farmacia farmacia);

        void openBrowser(final String url);

        FarmacieClusterManager getClusterManager();

        void setLoadingIndicator(boolean loadingIndicator);

        void updateList();

        /**
         * This overload depends on the adapter type nested in TrovaFarmaciePresenter, not on
         * anything declared in this contract.
         */
        void updateList(TrovaFarmaciePresenter.FarmacieAdapter farmacie);

        void setFiltersBadge();
    }

    interface Presenter extends BasePresenter {
        /**
         * Overloaded, and the no-argument form leaves out the isSearchCenter flag.
         */
        void onMapAvailable(boolean isSearchCenter);

        void onMapAvailable();

        void searchAddress(Context context, String address, GoogleMap googleMap, boolean isPlace);

        void reloadFavorites();

        void setBoundaries(final LatLngBounds latLngBounds);

        void setCurrentSelected(Farmacia farmacia);

        void setMapState(int mapState);

        /**
         * It pairs with isDownloadListOnMapIdle below as the setter and getter of one flag.
         */
        void setDownloadListOnMapIdle(boolean b);

        boolean isDownloadListOnMapIdle();

        void updateList(final FarmacieResponse farmacieResponse);

        void updateMapBoundary(LatLngBounds latLngBounds);

        void setServiziDisponibili(ServiziDisponibili serviziWrapper);

        /**
         * The Android view type is written fully qualified because View inside this interface
         * resolves to the contract's nested View, and the same holds for onFavoritePress.
         */
        void onCardScrolled(android.view.View cardsScrollContainer, int currentPosition, TrovaFarmaciePresenter.FarmacieAdapter adapter);

        void resetServiziDisponibili();

        ServiziDisponibili cloneServices();

        int getMapState();

        CameraUpdate getFittedCameraUpdate();

        boolean hasServicesSelected();

        int countSelectedServices();

        int getFilterLabel();

        int getFiltersBadgeCount();

        boolean tappedSearchMarker();

        void removeFavorite(final String farmaciaId, boolean mustUpdateList);

        /**
         * Unlike getMapState, this returns a boxed Integer, so callers must handle null.
         */
        Integer getPreviousMapState();

        void onFavoritePress(Farmacia farmacia, android.view.View v);

        boolean isFavorite(Farmacia farmacia);

        void schedaFarmacia(final Farmacia farmacia);

        void orariSettimanali(Farmacia farmacia);

        void applyFilter(final String filter, final String time);

        int getLastStateForQuery();

        void resetDateFilter();

        String getDateFilter();

        DateFilter getActualDateFilter();

        LatLng getLastKnownLocation();

        LatLng getLastPosition();

        LatLngBounds getBoundaries();

        ServiziDisponibili getServiziDisponibili();

        boolean doMoveCamera();

        String resetLastSearch(boolean isSearchOnCard);

        boolean downloadList(int customInstruction);

        boolean initLocationHolder(FragmentActivity activity, boolean downloadFarmacie, LatLngBounds boundary, GenericCallBack resyncMapCallBack);

        void checkForGPS(Fragment fragment, OnSuccessListener listener);

        int getPositionFromId(Integer pharmacyId);

        void airplaneModeOn(GenericCallBack callBack);

        /**
         * A getter and a click handler form a pair for one boolean toggle, and the same pattern
         * repeats for the bookable toggle below.
         */
        boolean getOnlyOpenedButtonValue();

        void onOnlyOpenedButtonClick(boolean stato);

        boolean getOnlyBookabledButtonValue();

        void onOnlyBookabledButtonClick(boolean stato);

        void onServicesSearch(boolean isSearchFiredByUser);

        void onDestroy();
    }
}
