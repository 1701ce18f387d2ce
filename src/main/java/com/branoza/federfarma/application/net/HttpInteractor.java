/*
 * Lists the network operations the app uses and is implemented by HttpInteractorImpl, which hands
 * every call to RetrofitInteractor. Methods returning Single run when subscribed and deliver one
 * result or error. Methods returning Call leave it to the caller to execute, enqueue or cancel.
 */
package com.branoza.federfarma.application.net;

import com.branoza.federfarma.application.model.faq.FaqRequest;
import com.branoza.federfarma.application.model.faq.FaqResponse;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.FarmaciaRequest;
import com.branoza.federfarma.application.model.farmacie.FarmaciePreferite;
import com.branoza.federfarma.application.model.farmacie.FarmacieRequest;
import com.branoza.federfarma.application.model.farmacie.FarmacieResponse;
import com.branoza.federfarma.application.model.farmacie.ServiziDisponibili;
import com.branoza.federfarma.application.model.login.AuthenticateRequest;
import com.branoza.federfarma.application.model.login.AuthenticateResponse;
import com.branoza.federfarma.application.model.orari.OrariRequest;
import com.branoza.federfarma.application.model.orari.OrariResponse;

import io.reactivex.Single;

import java.util.ArrayList;

import retrofit2.Call;

public interface HttpInteractor {

    Single<AuthenticateResponse> authenticate(AuthenticateRequest request);

    /**
     * Searches the area between two corner points, while farmacieVicine searches around a single
     * point.
     */
    Call<FarmacieResponse> farmacieCall(FarmacieRequest request);

    Single<FaqResponse> retrieveFaq(FaqRequest request);

    /**
     * Returns at once; the image is downloaded in the background and the outcome is only logged.
     */
    void retrieveFaqImage(String destinationFolderPath, String fileName);

    Single<OrariResponse> retrieveOrariDetail(OrariRequest request);

    Call<FarmacieResponse> farmacieVicine(FarmacieRequest request);

    Single<ServiziDisponibili> servizi();

    Single<Farmacia> schedaFarmacia(FarmaciaRequest request);

    /**
     * The list holds regional pharmacy codes.
     */
    Call<FarmaciePreferite> farmaciePreferite(ArrayList<String> request);
}
