/*
 * Implements HttpInteractor by passing each request unchanged to one RetrofitInteractor and
 * returning its Single or Call as is. No request is changed, cached or retried here, so behaviour,
 * threading and errors are those of RetrofitInteractor and the Retrofit client it builds. Keeping
 * this layer separate lets callers depend on the interface while the Retrofit setup stays in one
 * class.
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

public class HttpInteractorImpl implements HttpInteractor {

    /**
     * Set once in the constructor; the constructor does not check it for null, so a null argument
     * fails only when the first method is called.
     */
    private RetrofitInteractor retrofitInteractor;

    public HttpInteractorImpl(RetrofitInteractor retrofitInteractor) {
        this.retrofitInteractor = retrofitInteractor;
    }

    @Override
    public Single<AuthenticateResponse> authenticate(AuthenticateRequest request) {
        // The request is sent only when the returned Single is subscribed, not when this method
        // runs.
        return retrofitInteractor.authenticate(request);
    }

    @Override
    public Call<FarmacieResponse> farmacieCall(FarmacieRequest request) {
        // Nothing is sent until the caller executes or enqueues the returned Call, and a Call can
        // be executed only once.
        return retrofitInteractor.farmacieCall(request);
    }

    @Override
    public Single<FaqResponse> retrieveFaq(FaqRequest request) {
        return retrofitInteractor.retrieveFaq(request);
    }

    @Override
    public void retrieveFaqImage(String destinationFolderPath, String fileName) {
        // The download runs in the background and this call returns before it ends; failures are
        // only logged, so callers must check the destination file to know whether it arrived.
        retrofitInteractor.retrieveFaqImage(destinationFolderPath, fileName);
    }

    @Override
    public Single<OrariResponse> retrieveOrariDetail(OrariRequest request) {
        return retrofitInteractor.retrieveOrariDetail(request);
    }

    @Override
    public Call<FarmacieResponse> farmacieVicine(FarmacieRequest request) {
        return retrofitInteractor.farmacieVicine(request);
    }

    @Override
    public Single<ServiziDisponibili> servizi() {
        return retrofitInteractor.servizi();
    }

    @Override
    public Single<Farmacia> schedaFarmacia(FarmaciaRequest request) {
        // Like the other Single methods, no request is made until subscription.
        return retrofitInteractor.schedaFarmacia(request);
    }

    @Override
    public Call<FarmaciePreferite> farmaciePreferite(ArrayList<String> request) {
        return retrofitInteractor.farmaciePreferite(request);
    }

}
