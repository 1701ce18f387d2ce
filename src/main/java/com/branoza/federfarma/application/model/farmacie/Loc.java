package com.branoza.federfarma.application.model.farmacie;

/**
 * The "loc" object of a pharmacy.
 */
public class Loc {
    private Double lat;
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
