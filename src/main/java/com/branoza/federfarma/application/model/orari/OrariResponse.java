/*
 * Holds the weekly opening-hours answer as the list Gson fills from the JSON array, one map per
 * entry read through the key constants below. It also keeps a current-day index and a second
 * subtitle that callers set themselves.
 */
package com.branoza.federfarma.application.model.orari;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class OrariResponse extends ArrayList<LinkedTreeMap> {

    public static final String GIORNO = "giorno";
    public static final String NOME_GIORNO = "nome_giorno";
    public static final String ORARI = "orari";

    /**
     * Starts at 0 until set, and it is not checked against the list size.
     */
    private int currentDay = 0;
    private String subtitle2;

    public int getCurrentDay() {
        return currentDay;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
    }
}
