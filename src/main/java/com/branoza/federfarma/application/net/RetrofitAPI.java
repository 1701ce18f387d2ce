/*
 * Describes the server endpoints for Retrofit: the annotations give each HTTP method, relative
 * path, path segments and query parameters, and Gson maps the JSON body to the return type. Paths
 * have no leading slash, so Retrofit resolves them under the base URL RetrofitInteractor supplies.
 * Different endpoints use different version prefixes. Retrofit leaves out a query parameter whose
 * value is null, so callers turn filters off by passing null, while int parameters are always
 * sent.
 */
package com.branoza.federfarma.application.net;

import com.branoza.federfarma.application.model.faq.FaqResponse;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.FarmaciePreferite;
import com.branoza.federfarma.application.model.farmacie.FarmacieResponse;
import com.branoza.federfarma.application.model.farmacie.ServiziDisponibili;
import com.branoza.federfarma.application.model.login.AuthenticateRequest;
import com.branoza.federfarma.application.model.login.AuthenticateResponse;
import com.branoza.federfarma.application.model.orari.OrariResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitAPI {

    /**
     * The only endpoint that sends a request body, serialized to JSON by Gson.
     */
    @POST("authenticate")
    Single<AuthenticateResponse> login(@Body AuthenticateRequest body);

    /**
     * List parameters repeat the key, so servizi of two values a and b gives
     * servizi[]=a&servizi[]=b. The ord coordinates are sent separately from the dis coordinates.
     * limit and prenotabili are primitives and always appear, even as 0.
     */
    @GET("v2.2/farmacie")
    Call<FarmacieResponse> farmacieCall(@Query("lat") String lat,
                                        @Query("lng") String lng,
                                        @Query("lat2") String lat2,
                                        @Query("lng2") String lng2,
                                        @Query("limit") int limit,
                                        @Query("populate") String populate,
                                        @Query("refdate") String refdate,
                                        @Query("chiuse") String chiuse,
                                        @Query("servizi[]") List<String> servizi,
                                        @Query("dislat") String dislat,
                                        @Query("dislng") String dislng,
                                        @Query("ordlat") String ordlat,
                                        @Query("ordlng") String ordlng,
                                        @Query("prenotabili") int prenotabili);

    /**
     * per_page is always sent; cat_faq is dropped when null.
     */
    @GET("v2/domande-frequenti")
    Single<FaqResponse> retrieveFaq(@Query("cat_faq") String cat_faq,
                                    @Query("per_page") int per_page);

    /**
     * The regional code fills the path segment, so for code 123 the path becomes
     * v1/farmacie/123/settimana.
     */
    @GET("v1/farmacie/{cod_regionale}/settimana")
    Single<OrariResponse> retrieveOrariDetail(@Path("cod_regionale") String cod_regionale);

    /**
     * Takes the same filters as farmacieCall but only one centre point, with no second corner and
     * no ord coordinates.
     */
    @GET("v2.2/farmacie/vicine")
    Call<FarmacieResponse> farmacieVicine(@Query("lat") String lat,
                                          @Query("lng") String lng,
                                          @Query("limit") int limit,
                                          @Query("populate") String populate,
                                          @Query("refdate") String refdate,
                                          @Query("chiuse") String chiuse,
                                          @Query("servizi[]") List<String> servizi,
                                          @Query("dislat") String dislat,
                                          @Query("dislng") String dislng,
                                          @Query("prenotabili") int prenotabili);

    @GET("v2.2/servizi")
    Single<ServiziDisponibili> servizi();

    /**
     * The pharmacy identifier is a path segment, so it must not be null; Retrofit rejects a null
     * path value.
     */
    @GET("v2.2/farmacie/{farmacia}")
    Single<Farmacia> schedaFarmacia(@Path("farmacia") String farmacia,
                                    @Query("refdate") String refdate,
                                    @Query("dislat") String dislat,
                                    @Query("dislng") String dislng);

    /**
     * An empty list sends no cod_regionale[] parameter at all.
     */
    @GET("v2.1/farmacie/preferite")
    Call<FarmaciePreferite> farmaciePreferite(@Query("cod_regionale[]") List<String> cod_regionale);

}
