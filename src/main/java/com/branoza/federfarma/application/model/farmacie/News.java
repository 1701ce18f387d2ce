package com.branoza.federfarma.application.model.farmacie;

/**
 * data is an ISO date-time string, parsed by SchedaNewsAdapter.
 */
public class News {
    private String data;
    private String descrizione;

    public String getData() {
        return data;
    }

    public String getDescrizione() {
        return descrizione;
    }
}
