/*
 * Carries the regional pharmacy code that RetrofitInteractor places in the path of the weekly
 * opening-hours request.
 */
package com.branoza.federfarma.application.model.orari;

public class OrariRequest {

    public String cod_regionale;

    public OrariRequest(String cod_regionale) {
        this.cod_regionale = cod_regionale;
    }

    public String getCod_regionale() {
        return cod_regionale;
    }

    public void setCod_regionale(String cod_regionale) {
        this.cod_regionale = cod_regionale;
    }
}
