/*
 * Request parameters for a single pharmacy: an identifier, a reference date and a reference point
 * whose coordinates are stored as strings.
 */
package com.branoza.federfarma.application.model.farmacie;

public class FarmaciaRequest {
String farmacia;
String refdate;
String dislat;
String dislng;

    /**
     * Takes longitude before latitude, so passing them in lat, lng order swaps the stored values.
     * A null Double turns into the text "null" through string concatenation; for example, a null
     * dislat stores "null".
     */
    public FarmaciaRequest(String farmacia,String refdate,Double dislng,Double dislat) {
        this.farmacia = farmacia;
        this.dislat = "" + dislat;
        this.dislng = "" + dislng;
        this.refdate = refdate;
    }

    public String getDislat() {
        return dislat;
    }

    public String getDislng() {
        return dislng;
    }

    public String getFarmacia() {
        return farmacia;
    }

    public String getRefdate() {
        return refdate;
    }

    public void setDislat(String dislat) {
        this.dislat = dislat;
    }

    public void setDislng(String dislng) {
        this.dislng = dislng;
    }

    public void setFarmacia(String farmacia) {
        this.farmacia = farmacia;
    }

    public void setRefdate(String refdate) {
        this.refdate = refdate;
    }
}
