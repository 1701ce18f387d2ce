/*
 * Builds one Retrofit client for the endpoints in RetrofitAPI and turns the app request objects
 * into their path and query arguments. The constructor creates mAPI with a base URL, an OkHttp
 * client carrying the token interceptor and certificate pins, an RxJava2 adapter for Single
 * results and a Gson converter. All methods except retrieveFaqImage only build a Single or Call
 * for the caller to run. retrieveFaqImage instead starts its own background download at once and
 * writes the file through Utils.
 */
package com.branoza.federfarma.application.net;

import android.util.Log;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.Utils.Utils;
import com.branoza.federfarma.application.Global;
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

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInteractor {

    /**
     * Built once in the constructor and reused by every call of this instance.
     */
    RetrofitAPI mAPI;
    RetrofitInteractor mInstance;

    public RetrofitInteractor() {
        this(null);
    }

    public RetrofitInteractor(String baseUrl) {
        // With no base URL given, Global must already be set, because Global.get() is used here
        // without a null check. Retrofit also requires the base URL to end in a slash.
        if (baseUrl == null) {
            baseUrl = Global.get().getBaseUrl();
        }
        mAPI = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(getCallFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RetrofitAPI.class);
    }

    public Single<AuthenticateResponse> authenticate(AuthenticateRequest request) {
        return mAPI.login(request);
    }

    public Call<FarmacieResponse> farmacieCall(FarmacieRequest request) {
        // Arguments follow the parameter order of RetrofitAPI.farmacieCall, fourteen in all, so a
        // new filter must be added at the same position in both places.
        return mAPI.farmacieCall(request.getLat(),
                request.getLng(),
                request.getLat2(),
                request.getLng2(),
                request.getLimit(),
                request.getPopulate(),
                request.getRefdate(),
                request.getChiuse(),
                request.getServizi(),
                request.getDislat(),
                request.getDislng(),
                request.getOrdlat(),
                request.getOrdlng(),
                request.getPrenotabili());
    }

    public Call<FarmacieResponse> farmacieVicine(FarmacieRequest request) {
        return mAPI.farmacieVicine(request.getLat(),
                request.getLng(),
                request.getLimit(),
                request.getPopulate(),
                request.getRefdate(),
                request.getChiuse(),
                request.getServizi(),
                request.getDislat(),
                request.getDislng(),
                request.getPrenotabili()
        );
    }

    public Single<ServiziDisponibili> servizi() {
        return mAPI.servizi();
    }

    /**
     * Each RetrofitInteractor makes its own OkHttpClient, so separate instances share no
     * connection pool.
     */
    private okhttp3.Call.Factory getCallFactory() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();

        // The three pins apply to the same host; a connection there succeeds when any one of them
        // matches a certificate in the server chain, and fails otherwise.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("pharmacy-api.example", "sha256/ApvHiDa4mV4klW+qvGT221+RMcOMzELLdeyC2r0V1fc=")
                .add("pharmacy-api.example", "sha256/e0mJ3l5l08fVw94NRaixtzliikrjsLMFMVYluAF0J64=")
                .add("pharmacy-api.example", "sha256/WL3oEKtL3WjthNkLFhCTRiVrXhm6fbaxoBUrmlYvRA0=")
                .build();

        // Added as an application interceptor, so the token header is set once per call before
        // OkHttp handles redirects or retries.
        client.interceptors().add(new RetrofitHeaderInterceptor());
        client.certificatePinner(certificatePinner);
        return client.build();
    }

    private static final String TAG = Constants.LOG_TAG;

    private static void logFarmaciaAperta(String message) {
        Log.d(TAG, message);
    }

    public Single<OrariResponse> retrieveOrariDetail(OrariRequest request) {
        // Reads the public field directly; a null code fails when Retrofit fills the path.
        return mAPI.retrieveOrariDetail(request.cod_regionale);
    }

    public Single<FaqResponse> retrieveFaq(FaqRequest request) {
        // per_page is an int in RetrofitAPI, so the request must hold a value for it; cat_faq may
        // be null and is then left out of the query.
        return mAPI.retrieveFaq(request.cat_faq, request.per_page);
    }

    public void retrieveFaqImage(String destinationFolderPath, String fileName) {
        // A separate client built without the interceptor and the pinner set up in getCallFactory,
        // so this request carries no token header.
        OkHttpClient okHttpClient = new OkHttpClient();
        // The server address can be replaced through the federfarma.server system property, with
        // the built-in address as the default; the image is always read from faq.png at its root.
        Request request = new Request.Builder().url(System.getProperty("federfarma.server", "https://pharmacy-api.example") + "/faq.png").build();
        // enqueue runs the request on an OkHttp worker thread, so both callbacks run off the
        // calling thread and this method returns before the download ends.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e(TAG, "Non è stato possibile recuperare l'immagine delle FAQ, IOException", e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    // Only a successful answer is the image; an error status leaves the file as it
                    // was. Any exception while writing the file is logged and dropped, and the
                    // caller gets no signal.
                    if (response.isSuccessful())
                        Utils.getFileFromStream(response.body().byteStream(), destinationFolderPath, fileName);
                } catch (Exception e) {
                    Log.e(TAG, "Non è stato possibile recuperare l'immagine delle FAQ", e);
                }
            }
        });
    }

    public Single<Farmacia> schedaFarmacia(FarmaciaRequest requestBody) {
        // Only the pharmacy identifier goes in the path; the date and distance coordinates become
        // query parameters and are left out when null.
        return mAPI.schedaFarmacia(requestBody.getFarmacia(),
                requestBody.getRefdate(),
                requestBody.getDislat(),
                requestBody.getDislng());
    }

    public Call<FarmaciePreferite> farmaciePreferite(ArrayList<String> request) {
        // The list is passed straight through, one cod_regionale[] parameter per element.
        return mAPI.farmaciePreferite(request);
    }

}
