/*
 * Loads the user's favourite pharmacies for the favourites view. retrieveFav checks connectivity
 * and reads the stored favourite codes. With no codes it hands the view an empty
 * FarmaciePreferite; otherwise it asks the HTTP interactor for their details asynchronously. On an
 * HTTP 200 reply it logs each entry and separates those flagged as having ceased activity. If any
 * are flagged, it shows a non-cancellable warning; confirming it drops them, saves the remaining
 * codes, posts a CloseSchedaEvent and shows the list. subscribe starts this load and unsubscribe
 * clears the CompositeDisposable.
 */
package com.branoza.federfarma.fav;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.Utils.DebugConstants;
import com.branoza.federfarma.Utils.Utils;
import com.branoza.federfarma.application.ApplicationData;
import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.events.CloseSchedaEvent;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.FarmaciePreferite;
import com.branoza.federfarma.application.net.HttpInteractor;
import com.branoza.federfarma.application.net.HttpInteractorImpl;
import com.branoza.federfarma.application.net.RetrofitInteractor;

import io.reactivex.disposables.CompositeDisposable;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FAVPresenter implements FAVContract.Presenter {

    private CompositeDisposable mCompDisp;

    FAVContract.View mView;
    private HttpInteractor httpi;
    public FAVPresenter(FAVContract.View view) {
        mView = view;
        // httpi is still null here, so this call always builds a new HttpInteractorImpl backed by
        // a RetrofitInteractor.
        httpi = getHttpInteractor();
        mCompDisp = new CompositeDisposable();
    }


    @Override
    public void subscribe() {
        retrieveFav();
    }

    @Override
    public void unsubscribe() {
        mCompDisp.clear();
    }

    /**
     * Creates the interactor on first use and caches it in httpi, so every later call reuses the
     * same instance.
     */
    private HttpInteractor getHttpInteractor(){
        if ( httpi == null )
            httpi = new HttpInteractorImpl(new RetrofitInteractor());
        return httpi;
    }

    @Override
    public void retrieveFav() {
        // Without connectivity the view gets the connection-error dialog and a null list, and no
        // request is sent.
        if ( !ApplicationData.checkConnection(mView.getContext()) ){
            mView.showDialog(BaseView.DialogTypes.CONNECTION_ERROR, null, null);
            mView.initFavList(null);
            return;
        }

        ArrayList<String> preferite = Utils.getPreferite(mView.getContext());
        // No stored codes means nothing to fetch, so the view gets an empty list without a network
        // call.
        if (preferite.size() == 0){
            mView.initFavList(new FarmaciePreferite());
        }else{
            // enqueue runs the request on Retrofit's background machinery, and the callbacks below
            // arrive later, possibly after the screen has been paused.
            getHttpInteractor().farmaciePreferite(preferite).enqueue(new Callback<FarmaciePreferite>() {
                @Override
                public void onResponse(Call<FarmaciePreferite> call, Response<FarmaciePreferite> response) {
                    // A cancelled call or a missing view ends the callback without touching the
                    // UI.
                    if (call.isCanceled()) {
                        return;
                    }

                    if ( mView == null )
                        return;

                    // Only HTTP 200 is handled, and any other status code leaves the view as it
                    // was.
                    if ( HttpURLConnection.HTTP_OK == response.code()){
                        FarmaciePreferite farmapreferite = response.body();

                        // Builds one log line per pharmacy with its regional code, name and ceased
                        // flag.
                        Iterator iterator = farmapreferite.iterator();
                        String tmp = "";
                        while (iterator.hasNext()) {
                            Farmacia f = (Farmacia) iterator.next();
                            tmp += f.getCodRegionale() + " <" + f.getRagioneSociale() + "> <" + f.isCessataAttivita() + ">\n";
                        }

                        Log.e(DebugConstants.LOG_TAG_FARMACIE_PREFERITE,"farmaciePreferite " + tmp );

                        // Collects the pharmacies flagged as ceased. For example, three favourites
                        // with one ceased yield a one-element list, which selects the cessata_1
                        // message below.
                        ArrayList<Farmacia> lFarmacieCessate = new ArrayList<>();
                        iterator = farmapreferite.iterator();
                        while (iterator.hasNext()) {
                            Farmacia f = (Farmacia) iterator.next();
                            if (f.isCessataAttivita())
                                lFarmacieCessate.add(f);
                        }
                        // With nothing ceased, the list is shown as received. Any exception from
                        // the view is logged rather than propagated.
                        if ( lFarmacieCessate.size() == 0 ) {
                            try {
                                mView.initFavList(farmapreferite);
                            }
                            catch (Exception e){
                                Log.e(Constants.LOG_TAG, "errore ", e);
                            }
                        }
                        else {
                            try {
                                String messaggio, tmpDettagli = "";
                                // Two or more names are joined with ", " into cessata_2, so A and
                                // B give "A, B". A single ceased pharmacy is named through
                                // cessata_1.
                                if ( lFarmacieCessate.size() > 1 ) {
                                    for (int i = 0; i < lFarmacieCessate.size(); i++) {
                                        if ( i != 0)
                                            tmpDettagli += ", ";
                                        tmpDettagli += lFarmacieCessate.get(i).getRagioneSociale();
                                    }
                                    messaggio = mView.getContext().getString(R.string.cessata_2, tmpDettagli);
                                }
                                else {
                                    messaggio = mView.getContext().getString(R.string.cessata_1, lFarmacieCessate.get(0).getRagioneSociale());
                                }
                                new AlertDialog.Builder(mView.getContext())
                                        .setTitle(mView.getContext().getResources().getString(R.string.warning))
                                        .setMessage(messaggio)
                                        .setPositiveButton(mView.getContext().getString(R.string.btn_ok), (dialog, which) -> {
                                            // Removes the ceased entries from the response, then
                                            // rewrites the stored favourites with the regional
                                            // codes that remain.
                                            for (int i = 0; i < lFarmacieCessate.size(); i++) {
                                                farmapreferite.remove(lFarmacieCessate.get(i));
                                            }

                                            ArrayList<String> aBCodReg = new ArrayList<>();
                                            for (int i = 0; i < farmapreferite.size(); i++)
                                                aBCodReg.add(farmapreferite.get(i).getCodRegionale());

                                            Utils.savePreferite(mView.getContext(), aBCodReg);

                                            // The CloseSchedaEvent is posted on the default
                                            // EventBus before the trimmed list is handed to the
                                            // view.
                                            EventBus.getDefault().post(new CloseSchedaEvent(true));
                                            mView.initFavList(farmapreferite);

                                        })
                                        // Only OK removes them and shows the list.
                                        .setCancelable(false)
                                        .show();
                            }
                            catch (Exception e){
                                Log.e(Constants.LOG_TAG, "errore ", e);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<FarmaciePreferite> call, Throwable t) {
                    // On a network failure the view shows an error dialog with the
                    // download-failure message, and the list is not initialised.
                    mView.showDialog(BaseView.DialogTypes.ERROR, R.string.app_name, R.string.error_downloading_farmacie_preferite);
                }

            });
        }
    }

}
