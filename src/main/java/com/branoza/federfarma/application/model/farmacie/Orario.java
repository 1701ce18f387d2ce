/*
 * Opening-hours record that keeps its start (inizio) and end (fine) as raw strings, alongside an
 * id, a regional code and expiry and update stamps, also as strings. Nothing is parsed or checked
 * here. Farmacia.noOrariDisponbili treats an Orario whose inizio and fine are both empty as having
 * no hours.
 */
package com.branoza.federfarma.application.model.farmacie;

public class Orario {
    private String cod_regionale;
    private String expireAt;
    private String fine;
    private Long id;
    private String inizio;
    private String updated_at;

    public String getCod_regionale() {
        return cod_regionale;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public String getFine() {
        return fine;
    }

    public Long getId() {
        return id;
    }

    public String getInizio() {
        return inizio;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setCod_regionale(String cod_regionale) {
        this.cod_regionale = cod_regionale;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    public void setFine(String fine) {
        this.fine = fine;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInizio(String inizio) {
        this.inizio = inizio;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
