/*
 * Drives a pharmacy-finder screen that pairs a map with a horizontal card list. downloadList asks
 * FarmacieQueryManager for a Retrofit call and stores the reply in farmacie. onFarmacieAvailable
 * then rebuilds the cluster markers and a filtered list with the selected pharmacy first, and
 * updateList turns that list into a FarmacieAdapter off the main thread. The shared state spans
 * selection, filters, favourites, the map-state pair, the nearest-id pair and the id-to-position
 * map. While downloadListOnMapIdle is false, downloadList skips the network and only redraws
 * markers from the cached list.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.Utils.GenericCallBack;
import com.branoza.federfarma.Utils.ServiceSorter;
import com.branoza.federfarma.Utils.Utils;
import com.branoza.federfarma.application.ApplicationData;
import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.model.farmacie.DateFilter;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.FarmaciaRequest;
import com.branoza.federfarma.application.model.farmacie.FarmacieCluster;
import com.branoza.federfarma.application.model.farmacie.FarmacieResponse;
import com.branoza.federfarma.application.model.farmacie.ServiziDisponibili;
import com.branoza.federfarma.application.model.farmacie.Servizio;
import com.branoza.federfarma.application.model.orari.OrariRequest;
import com.branoza.federfarma.application.model.orari.OrariResponse;
import com.branoza.federfarma.application.net.HttpInteractor;
import com.branoza.federfarma.application.net.HttpInteractorImpl;
import com.branoza.federfarma.application.net.RetrofitInteractor;
import com.branoza.federfarma.application.widgets.LazyTextView;
import com.branoza.federfarma.application.widgets.LazyTextViewDirectionsTask;
import com.branoza.federfarma.application.widgets.LazyTextViewScheduleNewTask;
import com.branoza.federfarma.application.widgets.LazyTextViewServices;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class TrovaFarmaciePresenter implements TrovaFarmacieContract.Presenter {

    /**
     * Id given to the geocoded search pin. tappedSearchMarker compares the selection's id against
     * it, so a pharmacy carrying this id would be taken for the search pin.
     */
    public static final int SEARCH_MARKER_ID = -9991;

    /**
     * Created on first use by getHttpInteractor and reused for every later REST call.
     */
    private HttpInteractor httpi;
    /**
     * Collects the orari, servizi and scheda subscriptions so onDestroy can dispose them together;
     * RxJava disposes anything added after that at once.
     */
    private CompositeDisposable mCompDisp;
    TrovaFarmacieContract.View mView;
    /**
     * farmacie is the last response body in server order; farmacieReordered is the filtered list
     * with the selection moved to index 0, which is what the cards show and what onFarmacieScroll
     * redraws.
     */
    FarmacieResponse farmacie, farmacieReordered;
    /**
     * Shared by updateList and searchAddress: subscribing in either one disposes whatever the
     * other left pending, so only the newest adapter build or geocoding survives.
     */
    Disposable updateListDisposable;
    /**
     * An empty filter value makes getDateFilter fall to its default branch and query for the
     * current time.
     */
    DateFilter dateFilter = new DateFilter("", "", 0);
    /**
     * While true, onFarmacieAvailable skips closed pharmacies; turning it off adds one to the
     * filter badge.
     */
    boolean mOnlyOpenedFilter = true;
    boolean mOnlyBookableFilter = false;
    boolean mServicesFilter = true;
    /**
     * Drives which marker is drawn as selected and which row is moved to the head of the list; its
     * id may also be SEARCH_MARKER_ID.
     */
    Farmacia mCurrentSelected = null;
    /**
     * Gate read by downloadList. Map readiness and a services search set it true; swiping a card
     * sets it false, so the camera move that follows only redraws markers.
     */
    boolean downloadListOnMapIdle = false;
    /**
     * Cache of favourite regional codes; null means the next getLocalFavorites call reloads them
     * from local storage.
     */
    ArrayList<String> localFavorites;

    /**
     * downloadList copies the actual state into the previous one before each ordinary request, and
     * copies it back when asked to reuse the previous state.
     */
    private int mActual_MAP_STATE = Constants.MAPS_STATE_INIT, mPrevious_MAP_STATE = Constants.MAPS_STATE_INIT;
    LocationHolder mLocationHolder;
    FarmacieQueryManager queryManager;
    /**
     * Pin of the last geocoded address. It is re-added after every marker rebuild unless flagged
     * as default, and resetLastSearch(true) clears it.
     */
    FarmacieCluster lastSearchedPosition;
    /**
     * nearest is the id of the first pharmacy in the last response when the query manager asks for
     * it, or -1 for none; previousNearest keeps the value before it, so doMoveCamera can tell a
     * new nearest from an old one.
     */
    Integer nearest = -1,
            previousNearest = 0;
    /**
     * Requests started minus requests finished. onFailure reports an error only when this drops
     * back to zero.
     */
    int counter = 0;

    /**
     * Values for the mustUpdateList argument of removeFavorite.
     */
    public static final boolean ENABLE_LIST_UPDATE = true,
            DISABLE_LIST_UPDATE = false;

    /**
     * Runs during construction: resetLastSearch(true) nulls lastSearchedPosition, which is still
     * null, and yields an empty string.
     */
    String lastSearch = resetLastSearch(true);


    /**
     *
     * @return la ListArray deli items preferiti memorizzati localmente
     */
    ArrayList<String> getLocalFavorites(){
        // Loaded from local storage only when the cache is empty; every later call returns the
        // same list.
        if(localFavorites == null){
            localFavorites = Utils.getPreferite(mView.getContext());
        }
        return localFavorites;
    }


    @Override
    public void reloadFavorites(){
        // Dropping the cache first forces the reload below to read the store again.
        localFavorites = null;
        getLocalFavorites(); //Ricarica l'array dei favoriti procurandoselo dallo store locale
    }

    /**
     * This holder is replaced by a fresh one in initLocationHolder.
     */
    public TrovaFarmaciePresenter(TrovaFarmacieContract.View mView) {
        this.mView = mView;
        mLocationHolder = new LocationHolder();
        mCompDisp = new CompositeDisposable();
        queryManager = new FarmacieQueryManager(this);
    }

    @Override
    public Integer getPreviousMapState() {
        return mPrevious_MAP_STATE;
    }

    @Override
    public void onMapAvailable() {
        onMapAvailable(false);
    }

    @Override
    public void onMapAvailable(boolean execute_request) {
        // With a request asked for, the next map-idle event is allowed to download, and the state
        // is marked as started without GPS.
        if(execute_request){
            setDownloadListOnMapIdle(true);
            setMapState(Constants.MAPS_STATE_INIT_NO_GPS);
        }
        //Se il location holder ha già dei limiti la camera viene spostata su di essi
        if(mLocationHolder.getBoundaries() != null)
            mView.moveCamera(mLocationHolder.getBoundaries());
    }

    @Override
    public boolean initLocationHolder(FragmentActivity a, boolean downloadFarmacie, LatLngBounds latLngBounds, GenericCallBack afterRequest) {
        // A new holder drops any boundaries the old one had. The services list download is started
        // here as well.
        mLocationHolder = new LocationHolder();
        initServiziDisponibili();
        // The callback only fires once the holder has its boundaries; it opens the idle-download
        // gate and then runs afterRequest with true.
        return mLocationHolder.initBoundaries(a,latLngBounds,downloadFarmacie,(params) -> {
            //Vuol dire che ora il mappa è pronto per essere usata
            downloadListOnMapIdle = true;
            afterRequest.execute(true);
            return null;
        });
    }

    @Override
    public void checkForGPS(Fragment f, OnSuccessListener onSuccessListener ){
        //Check del gps ON OFF
        mLocationHolder.openGPSDialog(f, onSuccessListener);
    }

    @Override
    public void updateMapBoundary(LatLngBounds latLngBounds){
        mLocationHolder.setBoundaries(latLngBounds);
    }

    @Override
    public LatLngBounds getBoundaries() {
        return mLocationHolder.getBoundaries();
    }

    @Override
    public void setBoundaries(LatLngBounds boundaries) {
        this.mLocationHolder.setBoundaries(boundaries);
    }




    @Override
    public boolean downloadList(int customInstruction) {
        // With the gate closed, no request is made: markers are redrawn from the cached list and
        // true is returned. Queued requests return false.
        if(!downloadListOnMapIdle){
            onFarmacieScroll();
            return true;
        }
        mView.showOrHideToolbarProgress(View.VISIBLE);

        // Only the newest request is kept. The cancelled one returns early from onResponse, and
        // Retrofit reports a cancellation through onFailure, which also lowers the counter.
        if(call != null)
            call.cancel();

        // The stamp is captured per request and used only in the failure log.
        ++counter;
        Log.e(Constants.LOG_TAG,"request :"+counter);
        final int stamp = counter;

        try {
            // The map-state swap below happens after the query manager has built this call.
            call = queryManager.getFarmacie(customInstruction);

            if (customInstruction != Constants.CUSTOM_INSTRUCTION_USE_PREVIOUS_MAP_STATE)
                mPrevious_MAP_STATE = mActual_MAP_STATE;
            else
                mActual_MAP_STATE = mPrevious_MAP_STATE;

            call.enqueue(new Callback<FarmacieResponse>() {

                // Never lets the counter go below zero.
                private void resetCounter(){
                    if (counter > 0) --counter;
                    else counter = 0;
                }

                @Override
                public void onFailure(Call<FarmacieResponse> call, Throwable t) {
                    Log.e(Constants.LOG_TAG,"erro fuor:"+stamp+" error: "+ t.getMessage() );
                    resetCounter();
                    // Example: two requests in flight make the counter 2; the first failure lowers
                    // it to 1 silently, and the second lowers it to 0 and shows the error.
                    if (0 == counter && mView != null )
                        mView.onDownloadListError(t);

                }

                @Override
                public void onResponse(Call<FarmacieResponse> call, Response<FarmacieResponse> response) {
                    // A call cancelled by a newer downloadList must not overwrite newer data.
                    if(call.isCanceled())
                        return;
                    if(mView == null)
                        return;
                    mView.showOrHideToolbarProgress(View.VISIBLE);
                    //Obtain the right failure message
                    if (HttpURLConnection.HTTP_OK == response.code()) {
                        farmacie = response.body();
                    } else if(HttpURLConnection.HTTP_FORBIDDEN == response.code()) {
                        farmacie = new FarmacieResponse();
                        show403Dialog(response.errorBody());
                    } else {
                        // Any other status failed: the list on screen is not rebuilt as if new.
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    resetCounter();
                    // A 200 reply with no body leaves farmacie null and the screen untouched.
                    if (farmacie != null)
                        onFarmacieAvailable(customInstruction);
                }
            });
        }catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Exception, e");
        }
        return false;
    }

    @Override
    public LatLng getLastKnownLocation() {
        try {
            if (mLocationHolder != null && mLocationHolder.getLastKnownLocation() != null) {
                return new LatLng(mLocationHolder.getLastKnownLocation().getLatitude(), mLocationHolder.getLastKnownLocation().getLongitude());
            }
        } catch (Exception e){
            Log.e(Constants.LOG_TAG, "Exception, e");
        }
        return null;
    }



    @Override
    public void orariSettimanali(Farmacia farmacia) {
        // The weekly hours are fetched by regional code; prepareOrari reshapes the reply on the io
        // thread before it is delivered on the main thread.
        String codRegionale = farmacia.getCodRegionale();
        getHttpInteractor()
                .retrieveOrariDetail(new OrariRequest(codRegionale))
                .subscribeOn(Schedulers.io())
                .map(Utils::prepareOrari)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<OrariResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mCompDisp.add(disposable);
                    }

                    @Override
                    public void onSuccess(OrariResponse orariResponse) {
                        mView.onOrariDetailAvailable(orariResponse, farmacia);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mView.showDialog(BaseView.DialogTypes.ERROR, R.string.app_name, R.string.generic_error);
                    }
                });
    }

    /**
     * al termine dello scroll della lista aggiorno i marker sulla mappa
     * TODO conviene (anche tenendo conto degli spazi) resettare l'intera collezione di marker?
     */
    private void onFarmacieScroll() {
        // Redraws markers from farmacieReordered without any request, recomputing the selected and
        // favourite flags for each one. Any exception is only logged.
        if (farmacieReordered == null || mView == null || mView.getClusterManager() == null)
            return;
        try {
            mView.getClusterManager().clearItems();
            for (int i = 0; i < farmacieReordered.size(); i++) {
                FarmacieCluster fc = new FarmacieCluster(farmacieReordered.get(i).getPosition(), farmacieReordered.get(i).getRagioneSociale(), farmacieReordered.get(i).getRagioneSociale(),
                        farmacieReordered.get(i).getIsOpen(), farmacieReordered.get(i).getId(),
                        (mCurrentSelected != null && mCurrentSelected.getId().intValue() == farmacieReordered.get(i).getId().intValue()),
                        getLocalFavorites().contains(farmacieReordered.get(i).getCodRegionale()),
                        false
                );
                mView.getClusterManager().addItem(fc);
            }
            //Se presente una last Position la aggiungiamo al ClusterManager
            if(lastSearchedPosition != null && !lastSearchedPosition.isDefault())
                mView.getClusterManager().addItem(lastSearchedPosition);
            mView.updateMap(Constants.CUSTOM_INSTRUCTION_NONE);
        } catch (Exception e){
            Log.e(Constants.LOG_TAG, "Eccezione in  onFarmacieScroll ",e);
        }
    }

    /**
     * Maps a pharmacy id to its index in farmacieReordered. It is rebuilt on every response and
     * read by getPositionFromId.
     */
    HashMap<Integer, Integer> mappingToListPosition;

    /**
     * After this reset, the next response that sets a nearest id yields previousNearest 0, so
     * doMoveCamera is true unless that id is 0.
     */
    void initNearest(){
        nearest = -1;
        previousNearest = 0;
    }

    private void onFarmacieAvailable(int customInstruction) {
        if (mView == null || mView.getClusterManager() == null)
            return;
        try {
            // This local shadows the field. The field is replaced only after the markers and the
            // map update have gone through.
            FarmacieResponse farmacieReordered = new FarmacieResponse();
            mView.getClusterManager().clearItems();

            if(farmacie.size() > 0) {
                //Memorizzo la piu vicina effettiva
                if (queryManager.doSetFirstAsNearest()) {
                    for(Farmacia f : farmacie){
                        if(f.isPiuVicina()){
                            setCurrentSelected(f);
                            break;
                        }
                    }
                    previousNearest = (nearest == -1) ?  0 : nearest;
                    nearest = farmacie.get(0).getId();
                } else
                    initNearest();
            } else {
                // An empty result shows a non-cancelable dialog and clears the nearest pair; the
                // current selection is left as it is.
                new AlertDialog.Builder(mView.getContext())
                        .setTitle(mView.getContext().getResources().getString(R.string.noresult_dialog_title))
                        .setMessage(mView.getContext().getResources().getString(R.string.noresult_dialog_message))
                        .setPositiveButton(mView.getContext().getResources().getString(R.string.noresult_dialog_ok_button), null)
                        .setCancelable(false)
                        .show();
                initNearest();
            }

            mappingToListPosition = new HashMap<>();

            // One pass both fills the reordered list and adds a marker for each kept pharmacy;
            // pharmacies skipped by the open filter get neither.
            for (int i = 0; i < farmacie.size(); i++) {
                boolean status = farmacie.get(i).getIsOpen();
                if (mOnlyOpenedFilter && !status)
                    continue;
                if(mCurrentSelected != null) {
                    //Sposto l'eventuale farmacia selezionata in testa alla lista
                    if (farmacie.get(i).getId().intValue() == mCurrentSelected.getId().intValue()) {
                        farmacie.get(i).setPositionInList(0);
                        // Every entry already placed moves down one slot, in both its
                        // positionInList and the id map, so they stay in step.
                        if(farmacieReordered.size() > 0) {
                            for (int k : mappingToListPosition.keySet()) {
                                int displacement = mappingToListPosition.get(k) + 1;
                                farmacieReordered.get(mappingToListPosition.get(k)).setPositionInList(displacement);
                                mappingToListPosition.put(k, displacement);
                            }
                        }
                        farmacieReordered.add(0, farmacie.get(i));
                        mappingToListPosition.put(farmacieReordered.get(0).getId(), 0);
                    } else {
                        farmacieReordered.add(farmacie.get(i));
                        int index = farmacieReordered.size() - 1;
                        farmacieReordered.get(index).setPositionInList(index);
                        mappingToListPosition.put(farmacieReordered.get(index).getId(), index);
                    }
                } else {
                    farmacieReordered.add(farmacie.get(i));
                    int index = farmacieReordered.size() - 1;
                    farmacieReordered.get(index).setPositionInList(index);
                    mappingToListPosition.put(farmacieReordered.get(index).getId(), index);
                }
                // The marker is stored on the pharmacy itself, because the card's navigation and
                // onListItemClick read fc.getPosition.
                FarmacieCluster fc = new FarmacieCluster(farmacie.get(i).getPosition(), farmacie.get(i).getRagioneSociale(), farmacie.get(i).getRagioneSociale(),
                        status, farmacie.get(i).getId(),
                        (mCurrentSelected != null && mCurrentSelected.getId().intValue() == farmacie.get(i).getId().intValue()),
                        getLocalFavorites().contains(farmacie.get(i).getCodRegionale()),
                        false);
                farmacie.get(i).fc = fc;
                mView.getClusterManager().addItem(fc);
            }
            //Se presente una last Position la aggiungiamo al ClusterManager
            if(lastSearchedPosition != null && !lastSearchedPosition.isDefault())
                mView.getClusterManager().addItem(lastSearchedPosition);

            // The map is refreshed before the new list is published and handed to updateList.
            mView.updateMap(customInstruction);

            this.farmacieReordered = farmacieReordered;

            updateList(farmacieReordered);

        } catch (Exception e){
            Log.e(Constants.LOG_TAG, "Eccezione in  onFarmacieAvailable ",e);
        }
    }

    @Override
    public boolean doMoveCamera() {
        // Compares int values, because == on two Integer objects compares references outside the
        // small-value cache.
        return previousNearest.intValue() != nearest.intValue();
    }

    @Override
    public int getPositionFromId(Integer id) {
        // Returns 0 when there is no map yet or the id is null. Otherwise the id must belong to
        // the latest list, since the map's value is unboxed to int.
        if(mappingToListPosition != null && id != null)
            return (mappingToListPosition.get(id));
        else
            return 0;
    }

    protected HttpInteractor getHttpInteractor() {
        // The connection dialog is only a warning: the interactor is still returned and the
        // caller's request goes ahead.
        if (!ApplicationData.checkConnection(mView.getContext())) {
            mView.showDialog(BaseView.DialogTypes.CONNECTION_ERROR, null, null);
        }
        if (httpi == null) {
            httpi = new HttpInteractorImpl(new RetrofitInteractor());
        }
        return httpi;
    }

    @Override
    public String getDateFilter() {
        GregorianCalendar now = new GregorianCalendar();
        // Each known filter sets its button label and returns the filter's own date and time. Any
        // other value, including empty, resets the filter and returns the current time in the
        // query format.
        switch (dateFilter.getFilterValue()) {
            case Constants.FILTER_1h:
                dateFilter.setFilterbuttonLabelRes(R.string.filter_btn_label_1);
                return dateFilter.getDateAndTime();
            case Constants.FILTER_2h:
                dateFilter.setFilterbuttonLabelRes(R.string.filter_btn_label_2);
                return dateFilter.getDateAndTime();
            case Constants.FILTER_from18:
                dateFilter.setFilterbuttonLabelRes(R.string.filter_btn_label_3);
                return dateFilter.getDateAndTime();
            case Constants.FILTER_custom:
                dateFilter.setFilterbuttonLabelRes(R.string.filter_btn_label_4);
                return dateFilter.getDateAndTime();
            default:
                dateFilter = new DateFilter("", "", 0);
                return Utils.sdfFarmacieQuery.format(new Date());
        }
    }

    Call<FarmacieResponse> call;

    @Override
    public void updateList(FarmacieResponse farmacie) {
        // The adapter is built on the io thread and handed to the view on the main thread.
        Observable.fromCallable(() -> new FarmacieAdapter(farmacie))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FarmacieAdapter>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                        // A newer list build, or a search in searchAddress, replaces the pending
                        // one.
                        if(updateListDisposable != null)
                            updateListDisposable.dispose();
                        updateListDisposable = d;
                    }

                    @Override
                    public void onNext(FarmacieAdapter farmacieAdapter) {
                        mView.updateList(farmacieAdapter);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(Constants.LOG_TAG, "Eccezione in  updateList ",e);
                    }

                    @Override
                    public void onComplete() {
                        // Called after onNext, once the adapter has been delivered.
                        updateListDisposable.dispose();
                    }
                } );
    }


    @Override
    public void onDestroy() {
        // Order of release: the Rx requests first, then the list call, then the adapter build or
        // geocoding.
        mCompDisp.dispose();
        // A pending list request or list build must not reach the destroyed screen.
        if (call != null)
            call.cancel();
        if (updateListDisposable != null)
            updateListDisposable.dispose();
    }




    @Override
    public boolean isFavorite(Farmacia farmacia) {
        // Favourites are matched by regional code, not by numeric id.
        return getLocalFavorites().contains(farmacia.getCodRegionale());
    }

    @Override
    public void onFavoritePress(Farmacia farmacia, View favorite) {
        // The cache is cleared first. The add branch refills it from savePreferite, and
        // removeFavorite refills it in the other branch.
        localFavorites = null;
        // The icon's activated state decides whether this press adds or removes, and it is flipped
        // before the store changes.
        if (!favorite.isActivated()) {
            favorite.setActivated(true);
            //*Aggiungo ai preferiti*//
            ArrayList<String> prefs = Utils.getPreferite(mView.getContext());
            // Appends the regional code to a fresh copy read from storage, not to the cache.
            prefs.add(farmacia.getCodRegionale());
            //*Salvo la lista dei preferiti*//
            localFavorites = Utils.savePreferite(mView.getContext(),                                                // CONTEXT
                    prefs);                                                    // COD REGIONALI DELA LISTA
            //*Faccio il refresh dei marker*//
            mView.getClusterManager().onCameraIdle();
            //*Alert*//
            Toast.makeText(mView.getContext(),mView.getContext().getString(R.string.msg_fav_added, farmacia.getRagioneSociale()), Toast.LENGTH_LONG).show();
        } else {
            favorite.setActivated(false);
            // The card icon is already toggled, so the list is not rebuilt.
            removeFavorite(farmacia.getCodRegionale(), DISABLE_LIST_UPDATE); //Non effettuiamo l'aggiornamento della lista
        }
    }


    @Override
    public void removeFavorite(String farmaciaID, boolean mustUpdateList){
        //Rimuovo dai preferiti
        ArrayList<String> prefs = Utils.getPreferite(mView.getContext());
        // ArrayList.remove(Object) removes only the first matching code.
        prefs.remove(farmaciaID);
        //*Salvo la lista dei preferiti*//
        localFavorites = Utils.savePreferite(mView.getContext(),                                                // CONTEXT
                prefs);                                                    // COD REGIONALI DELA LISTA
        //Refresh map marker
        mView.getClusterManager().onCameraIdle();
        //Alert
        Toast.makeText(mView.getContext(),mView.getContext().getString(R.string.msg_fav_removed), Toast.LENGTH_LONG).show();
        //update list if necessary
        if(mustUpdateList)
            mView.updateList();
    }


    /**
     * Visualizza il dialog turno
     */
    private void showTurnoDialog(GenericCallBack onSuccessCallback) {
        // The callback runs on dismiss, which also follows the OK button, so it fires however the
        // dialog is closed.
        new AlertDialog.Builder(mView.getContext())
                .setTitle(mView.getContext().getResources().getString(R.string.warning))
                .setMessage(mView.getContext().getResources().getString(R.string.turno_message))
                .setPositiveButton(mView.getContext().getResources().getString(R.string.btn_ok), null)
                .setOnDismissListener(dialog -> onSuccessCallback.execute(null))
                .show();
    }


    @Override
    public void onCardScrolled(View v, int index, FarmacieAdapter farmacie){
        // Delegates so the adapter can update the selection and the map.
        farmacie.onCardScrolled(v, index);
    }


    @Override
    public void applyFilter(String filter, String time) {
        // Only stores the new filter; its button label resource is set the next time getDateFilter
        // runs.
        this.dateFilter = new DateFilter(filter, time, 0);
    }


    @Override
    public int getFilterLabel(){
        // Gives the label set by the last getDateFilter call, or the default of a fresh
        // DateFilter.
        return dateFilter.getFilterbuttonLabelRes();
    }


    @Override
    public void searchAddress(Context context, final String addressString, GoogleMap map, boolean isDefault) {
        // Stores the query text before the asynchronous lookup starts.
        lastSearch = addressString;
        Observable.fromCallable(()-> {
                    // Geocoder does blocking I/O, which is why this runs on the io thread.
                    Geocoder geocoder = new Geocoder(context);
                    try{
                        List<Address> addresses = geocoder.getFromLocationName(addressString, 1);

                        // A null list ends here. An empty list throws at get(0) and ends in the
                        // catch below. A null result reaches the observer as an error in RxJava 2,
                        // which shows the same search_error toast.
                        if(addresses == null)
                            return null;

                        Address address = addresses.get(0);
                        // The provider name is empty because the Location only carries the
                        // geocoded coordinates.
                        Location location = new Location("");
                        location.setLatitude(address.getLatitude());
                        location.setLongitude(address.getLongitude());
                        return location;
                    }catch (Exception e){
                        Log.e(Constants.LOG_TAG, "Eccezione in  searchAddress ",e);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Location>() {

                    @Override
                    public void onSubscribe(Disposable d){
                        // Shares the slot with updateList, so a new search cancels a pending
                        // adapter build.
                        if(updateListDisposable != null)
                            updateListDisposable.dispose();
                        updateListDisposable = d;
                    }

                    @Override
                    public void onNext(Location location) {
                        if(location != null){
                            // The pin is built closed, not selected and not a favourite. isDefault
                            // decides whether later marker rebuilds keep it.
                            lastSearchedPosition = new FarmacieCluster(new LatLng(location.getLatitude(), location.getLongitude()), addressString, addressString, false, SEARCH_MARKER_ID, false, false, isDefault);
                            lastSearchedPosition.setSearchResult(true);
                            // Whether this fetches or only redraws from cache follows
                            // downloadListOnMapIdle.
                            downloadList(Constants.CUSTOM_INSTRUCTION_NONE);
                        } else {
                            mView.showDialog(BaseView.DialogTypes.TOAST, null, R.string.search_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(Constants.LOG_TAG, "Eccezione in  searchAddress ",e);
                        mView.showDialog(BaseView.DialogTypes.TOAST, null, R.string.search_error);
                    }

                    @Override
                    public void onComplete() {
                        updateListDisposable.dispose();
                    }
                });
    }

    @Override
    public boolean tappedSearchMarker() {
        //Se tappo sul questo marker ...
        return mCurrentSelected != null && mCurrentSelected.getId().intValue() == SEARCH_MARKER_ID;
    }

    @Override
    public CameraUpdate getFittedCameraUpdate() {
        // The bounds span two points: the first result and the current reference position.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // With no results, both included points equal getLastPosition, giving bounds of zero size.
        LatLng lastPosition = farmacie.size() > 0 ? farmacie.get(0).getPosition() : getLastPosition();
        // This local shadows the field of the same name and holds getLastPosition, not the pin.
        LatLng lastSearchedPosition = getLastPosition();
        builder.include(lastPosition);
        builder.include(lastSearchedPosition);
        LatLngBounds bounds = builder.build();

        int width = mView.getContext().getResources().getDisplayMetrics().widthPixels;
        int height = mView.getContext().getResources().getDisplayMetrics().heightPixels;
        // The arguments are the size of the fitted area, with no padding. Example: a 1080x1920
        // screen fits the bounds into a 360x640 area.
        return CameraUpdateFactory.newLatLngBounds(bounds, width/3, height/3, 0);
    }

    @Override
    public LatLng getLastPosition() {
        // State 20 centres on the searched pin. Other states use the device location or, with no
        // fix, the point of the last query.
        LatLng position = (getMapState() == Constants.MAPS_STATE_SEARCH) ? lastSearchedPosition.getPosition() : getLastKnownLocation();
        // In the search state lastSearchedPosition must be set. A null position falls back to the
        // point of the last query.
        return position != null ? position : queryManager.getLastPositionForQuery();
    }

    private void show403Dialog(ResponseBody resError) {
        try {
            // The error body can be read only once. It must be JSON with a boolean success and a
            // message; any parse failure is logged and shows no dialog.
            String errorBody = resError.string();
            JSONObject jsonRootObject = new JSONObject(errorBody);
            boolean success = jsonRootObject.getBoolean("success");
            if(!success) {
                new AlertDialog.Builder(mView.getContext())
                        .setTitle(mView.getContext().getResources().getString(R.string.warning))
                        .setMessage(jsonRootObject.getString("message"))
                        .setPositiveButton(mView.getContext().getResources().getString(R.string.btn_ok), null)
                        .show();
            }
        } catch (Exception e){
            Log.e(Constants.LOG_TAG, "Eccezione nel recuperare il messaggio 403");
        }
    }

    /**
     * Null until the download in initServiziDisponibili succeeds; setServiziDisponibili replaces
     * it wholesale.
     */
    private ServiziDisponibili  mServiziDisponibili;

    /**
     * Asynchronous, so the first call returns null and the sorted copy is assigned later on the
     * main thread, where a failure shows its error dialog. Callers must handle null until then.
     */
    ServiziDisponibili initServiziDisponibili(){
        // Each call made while the field is still null starts another download.
        if(mServiziDisponibili == null){
            try {
                getHttpInteractor().servizi()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<ServiziDisponibili>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                mCompDisp.add(disposable);
                            }

                            @Override
                            public void onSuccess(ServiziDisponibili serviziDisponibili) {
                                ServiziDisponibili ss = new ServiziDisponibili();
                                // The server list is sorted by name in ascending order into a new
                                // container before it is published.
                                ss.addAll(ServiceSorter.sortByName(serviziDisponibili, ServiceSorter.ComparisonType.ORDERED_ASCENDING));
                                mServiziDisponibili = ss;
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                mView.showDialog(BaseView.DialogTypes.ERROR, R.string.app_name, R.string.error_downloading_servizi);
                            }
                        });

            }catch (Exception e){
                Log.e(Constants.LOG_TAG, "Eccezione durante l'inizializzazione dei servizi disponibili");
            }
        }
        return mServiziDisponibili;
    }

    @Override
    public void onServicesSearch(boolean isSearchFiredByUser) { //Risultato della ricerca indotta dall'utente
        // Forces a real download that reuses the map state of the previous request.
        mServicesFilter = isSearchFiredByUser;
        downloadListOnMapIdle = true;
        downloadList(Constants.CUSTOM_INSTRUCTION_USE_PREVIOUS_MAP_STATE);
    }

    @Override
    public ServiziDisponibili getServiziDisponibili(){
        // May still return null, because the download only starts here.
        if(mServiziDisponibili == null){
            initServiziDisponibili();
        }
        return mServiziDisponibili;
    }

    @Override
    public void resetServiziDisponibili() {
        try {
            if(mServiziDisponibili != null)
                mServiziDisponibili.resetServiziDisponibili();
        } catch (Exception e){
            Log.e(Constants.LOG_TAG, "Eccezione in resetServiziDisponibili",e);
        }
    }

    @Override
    public boolean hasServicesSelected() {
        // Checks the field directly, so asking about selections never triggers a download.
        if(mServiziDisponibili == null)
            return false;
        for(Servizio serv : getServiziDisponibili()){
            if(serv.isSelected())
                return true;
        }
        return false;
    }

    @Override
    public ServiziDisponibili cloneServices(){
        if(mServiziDisponibili != null)
            return mServiziDisponibili.cloneServiziDisponibili();
        // While the download runs, callers get an empty list rather than null.
        initServiziDisponibili();
        return new ServiziDisponibili();
    }

    @Override
    public int countSelectedServices(){
        int n = 0;
        if(mServiziDisponibili == null)
            return n;
        for(Servizio serv : getServiziDisponibili()){
            if(serv.isSelected())
                n++;
        }
        return n;
    }

    @Override
    public String resetLastSearch(boolean reset_actual_search){
        // Passing false keeps the search pin and clears only the query text.
        if(reset_actual_search){
            //Elimino l'origine pin della precedente ricerca. Se vado indietro con la mappa non lo vedo più
            lastSearchedPosition = null;
        }
        lastSearch = "";
        return "";
    }

    /**---------------------------------------------------------------------------------------------
     *  Metodi di stampa degli holder view
     * ---------------------------------------------------------------------------------------------
     */

    @Override
    public void airplaneModeOn(GenericCallBack onSuccessCallback){
        // The dialog cannot be cancelled, so the callback runs only after OK dismisses it.
        new AlertDialog.Builder(mView.getContext())
                .setTitle(mView.getContext().getResources().getString(R.string.warning))
                .setMessage(mView.getContext().getResources().getString(R.string.airplane_mode_on_message))
                .setPositiveButton(mView.getContext().getResources().getString(R.string.btn_ok), null)
                .setCancelable(false)
                .setOnDismissListener((dialog)-> onSuccessCallback.execute(null) )
                .show();
    }

    private View.OnClickListener getShowSchedaFarmaciaOCL(Farmacia farmacia) {
        return view -> {
            // A pharmacy on duty first shows a warning, and its card opens only after that dialog
            // is dismissed.
            if(!farmacia.getDiTurno()){
                mView.showSchedaFarmacia(farmacia);
            } else {
                showTurnoDialog( (param) ->  {
                    mView.showSchedaFarmacia(farmacia);
                    return null;
                });
            }
        };
    }

    private View.OnClickListener expandCard() {
        return view -> mView.expandCard();
    }

    @Override
    public void schedaFarmacia(Farmacia farmacia) {
        // The request carries the date filter, whose lookup also refreshes the button label, and
        // the last query point, with longitude passed before latitude.
        getHttpInteractor()
                .schedaFarmacia(new FarmaciaRequest(farmacia.getCodRegionale(),
                        getDateFilter(),
                        queryManager.lastPositionForQuery.longitude,
                        queryManager.lastPositionForQuery.latitude))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Farmacia>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mCompDisp.add(disposable);
                    }

                    @Override
                    public void onSuccess(Farmacia farmacia) {
                        mView.onSchedaFarmaciaAvailable(farmacia);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mView.showDialog(BaseView.DialogTypes.ERROR, R.string.app_name, R.string.generic_error);
                    }
                });
    }

    @Override
    public int getLastStateForQuery() {
        return queryManager.getLastStateForQuery();
    }

    @Override
    public int getFiltersBadgeCount() {
        try {
            int count = 0;
            // Adds one for each filter away from its default: bookable on, opened off, a date
            // filter set, any service selected. Example: bookable on plus two services gives 2.
            count += (mOnlyBookableFilter) ? 1 : 0;
            count += (!mOnlyOpenedFilter) ? 1 : 0;
            count += (!TextUtils.isEmpty(dateFilter.getFilterValue())) ? 1 : 0;
            count += (countSelectedServices() > 0) ? 1 : 0;

            return count;
        } catch (Exception e){
            Log.e(Constants.LOG_TAG, "Error getFiltersBadgeCount: ",e);
            return 0;
        }
    }

    /**
     * Restores the "now" filter, which getDateFilter also does for unknown values.
     */
    @Override
    public void resetDateFilter() {
        dateFilter = new DateFilter("", "", 0);
    }

    @Override
    public DateFilter getActualDateFilter() {
        return dateFilter;
    }

    @Override
    public int getMapState(){
        return mActual_MAP_STATE;
    }

    @Override
    public boolean getOnlyBookabledButtonValue() {
        return mOnlyBookableFilter;
    }

    @Override
    public boolean getOnlyOpenedButtonValue() {
        return mOnlyOpenedFilter;
    }

    @Override
    public boolean isDownloadListOnMapIdle() {
        return downloadListOnMapIdle;
    }

    @Override
    public void onOnlyBookabledButtonClick(boolean switched) {
        mOnlyBookableFilter = switched;
    }

    @Override
    public void onOnlyOpenedButtonClick(boolean switched) {
        mOnlyOpenedFilter = switched;
    }

    @Override
    public void setCurrentSelected(Farmacia item) {
        mCurrentSelected = item;
    }

    @Override
    public void setDownloadListOnMapIdle(boolean downloadListOnMapIdle) {
        this.downloadListOnMapIdle = downloadListOnMapIdle;
    }

    @Override
    public void setMapState(int mapState) {
        mActual_MAP_STATE = mapState;
    }

    @Override
    public void setServiziDisponibili(ServiziDisponibili newFilterS) {
        mServiziDisponibili = newFilterS;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

    /**
     * Non-static inner class: binding reads presenter state such as favourites, dateFilter,
     * services and queryManager at the moment each card is bound.
     */
    public class FarmacieAdapter extends RecyclerView.Adapter<FarmacieAdapter.ViewHolder> {

        /**
         * Snapshot of the list the adapter was built with; positions index into it.
         */
        FarmacieResponse farmacie_;
        int card_width;

        //Card macro operation
        public void onCardScrolled(View v, int farmaciaIndex) {
            // A swipe clears the nearest pair and closes the download gate, then selects the
            // card's pharmacy without moving the camera or touching the search pin.
            initNearest();
            setDownloadListOnMapIdle(false);
            onListItemClick(v, farmaciaIndex, false,false);
        }

        public FarmacieAdapter(FarmacieResponse farmacie) {
            // Returns before storing the list when the view, its context or its resources are
            // missing.
            if(mView == null || mView.getContext() == null || mView.getContext().getResources() == null)
                return;
            farmacie_ = farmacie;

            // Example: with several pharmacies on a 1080px-wide screen, each card is 1080 - 108 =
            // 972px wide.
            if(farmacie.size() <= 1) { //Nel caso di una sola farmacia disponibile la card dovrà essere a tutto schermo
                card_width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                card_width = mView.getContext().getResources().getDisplayMetrics().widthPixels;
                card_width = card_width - (int) (card_width * .1);
                //In caso di più farmacie il bordo bianco è il 10% (1/10)
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trova_farmacie_card_item, parent, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();

            // The height below converts dp with the screen density; at density 3.0 that gives
            // 672px, or 780px with services.
            lp.width = card_width;
            //224dp, 260dp se sono selezionati dei servizi

            lp.height = (int) ((hasServicesSelected() ? 260 : 224) * parent.getResources().getDisplayMetrics().density);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Tapping a card's open area shows its detail, going through the on-duty warning first
            // when needed.
            holder.open.setOnClickListener(getShowSchedaFarmaciaOCL(farmacie_.get(position)));

            holder.ragSoc.setText(farmacie_.get(position).getRagioneSociale());
            holder.ragSoc.setOnClickListener(expandCard());

            // The favourite state is re-read from the cache on every bind, so toggles show after
            // scrolling.
            holder.favorite.setActivated(getLocalFavorites().contains(farmacie_.get(position).getCodRegionale()));
            holder.favorite.setOnClickListener(view -> onFavoritePress(farmacie_.get(position), holder.favorite));

            holder.nearestPin.setVisibility((farmacie_.get(position).isPiuVicina()) ? View.VISIBLE : View.GONE);

            // Without opening hours the open or closed label is hidden, and tapping the hours does
            // nothing.
            if(farmacie_.get(position).noOrariDisponbili()){
                holder.status.setVisibility(View.GONE);
                holder.orari.setOnClickListener(null);
            } else {
                holder.orari.setOnClickListener(view -> mView.showOrariDetail(farmacie_.get(position)));
                if (!farmacie_.get(position).getIsOpen()) {
                    holder.status.setText(R.string.close);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setTextColor(holder.status.getResources().getColor(R.color.orange));
                } else {
                    holder.status.setText(R.string.open);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setTextColor(holder.status.getResources().getColor(R.color.farma_green));
                }
            }

            holder.turno.setVisibility((farmacie_.get(position).getDiTurno() ? View.VISIBLE : View.GONE));


            holder.address.setText( farmacie_.get(position).getIndirizzo() + " " + farmacie_.get(position).getCap() + " " + farmacie_.get(position).getComune());
            // Navigation uses the marker stored in fc, so every bound pharmacy must have been
            // through onFarmacieAvailable.
            holder.address.setOnClickListener(s->{ mView.navigateTo(farmacie_.get(position).fc.getPosition());});
            holder.addressIcon.setOnClickListener(s->{ mView.navigateTo(farmacie_.get(position).fc.getPosition());});
            holder.directions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mView.navigateTo(farmacie_.get(position).fc.getPosition());
                }
            });
            // Cleared first so a recycled holder does not show the previous card's text while the
            // lazy task runs.
            holder.directions.setText("");
            // The distance text is filled in later by the task, which uses the query state as
            // well.
            new LazyTextViewDirectionsTask(holder.directions, farmacie_.get(position), queryManager.getLastStateForQuery());

            new LazyTextViewScheduleNewTask(holder.orari, farmacie_.get(position), dateFilter);

            // The services row shows only when some service is selected, matching the taller card
            // height chosen in onCreateViewHolder.
            if(hasServicesSelected())
                new LazyTextViewServices(                                      //Servizi offerti
                        getServiziDisponibili(),
                        holder.servizi,
                        farmacie_.get(position)
                );
            else
                holder.servizi.setVisibility(View.GONE);
        }

        private void onListItemClick(View v, int farmaciaIndex, boolean move_camera, boolean isSearchResult) {
            // With false, the search pin stays and only the remembered query text is cleared.
            resetLastSearch(isSearchResult);

            setCurrentSelected(farmacie_.get(farmaciaIndex)); //Memorizzato il marker corrente
            // Focuses the map on the pharmacy's marker, passing its id and the camera flag.
            mView.focusOnCoordsWhenSwipe(farmacie_.get(farmaciaIndex).fc.getPosition(), null, farmacie_.get(farmaciaIndex).getId(), move_camera, false);
        }

        /**
         * Reads the number from the clicked view's tag, so that view must carry the phone as a
         * String tag.
         */
        private View.OnClickListener getDialOnClickListener() {
            return view -> {
                String phone = (String) view.getTag();
                mView.openDialer(phone);
            };
        }

        @Override
        public int getItemCount() {
            // Returns the size of the list passed to the constructor.
            return farmacie_.size();
        }

        /**
         * Each view is looked up once per holder and reused on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public View open, addressIcon;
            public TextView ragSoc, address, status, turno;
            public ImageView nearestPin, favorite;
            public LazyTextView orari, directions, servizi;


            public ViewHolder(View itemView) {
                super(itemView);
                open = itemView.findViewById(R.id.open);
                ragSoc = itemView.findViewById(R.id.ragSoc);
                address = itemView.findViewById(R.id.address);
                directions = itemView.findViewById(R.id.directions);
                status = itemView.findViewById(R.id.status);
                turno = itemView.findViewById(R.id.turno);
                orari = itemView.findViewById(R.id.orari);
                addressIcon = itemView.findViewById(R.id.myLocation);
                nearestPin = itemView.findViewById(R.id.nearestPin);
                // Set once per holder because it applies to every card's hours view.
                orari.doShowAtLast = true;
                servizi = itemView.findViewById(R.id.servizi);
                favorite = itemView.findViewById(R.id.favorite);
            }

        }
    }

}
