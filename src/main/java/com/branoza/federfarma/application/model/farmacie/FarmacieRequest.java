/*
 * Query parameters for a pharmacy search inside a map area. The main constructor turns a
 * LatLngBounds into two corners as strings: lat/lng for northeast and lat2/lng2 for southwest. It
 * also collects the slugs of the selected services and uses one reference point for both the
 * distance (dislat/dislng) and ordering (ordlat/ordlng) coordinates. The empty constructor leaves
 * everything null or zero, and the four-argument one fills only the northeast corner, limit and
 * refdate.
 */
package com.branoza.federfarma.application.model.farmacie;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class FarmacieRequest {
    /**
     * Coordinates are decimal strings made by concatenating doubles: 45.4642 becomes "45.4642",
     * and values below 0.001 in magnitude use exponent form such as "1.0E-5".
     */
    String lat;String lng;String lat2;String lng2; int limit; String populate;String refdate;String chiuse;String dislat;String dislng;
    String ordlat;String ordlng;int prenotabili;
    List<String> servizi;

    /**
     * lb and posMarkerDiRiferimento must be non-null because their fields are read directly, while
     * serviziDisponibili may be null. The bg argument is stored as populate.
     */
    public FarmacieRequest(LatLngBounds lb,int limit,String bg,String refdate,String chiuse,ServiziDisponibili serviziDisponibili,LatLng posMarkerDiRiferimento,int prenotabili ) {

        this.lat = "" + lb.northeast.latitude;  this.lng = "" + lb.northeast.longitude; this.lat2 = "" + lb.southwest.latitude; this.lng2 = "" + lb.southwest.longitude;
        this.limit = limit; this.populate=bg; this.refdate=refdate;
        this.chiuse=chiuse;
        // servizi is always a new list here, so with no selection it is empty rather than null.
        servizi= new ArrayList<>();
           if( serviziDisponibili !=null ) {
               for (Servizio s : serviziDisponibili) {
                   // Only selected entries contribute their slug: with three services and only the
                   // second selected, servizi holds one slug. Duplicate slugs are kept.
                   if (s.isSelected()) {
                       servizi.add(s.getSlug());
                   }
               }
           }
        // The same reference point fills both the distance pair and the ordering pair.
        dislat = "" + posMarkerDiRiferimento.latitude;
        dislng = "" + posMarkerDiRiferimento.longitude;
        ordlat = "" + posMarkerDiRiferimento.latitude;
        ordlng = "" + posMarkerDiRiferimento.longitude;
        this.prenotabili=prenotabili;


    }
    /**
     * Leaves every String and servizi null and limit and prenotabili at zero, to be filled through
     * the setters.
     */
    public FarmacieRequest() {

    }
    /**
     * The dummy argument is never read. The southwest corner, populate, chiuse, servizi,
     * prenotabili and all reference coordinates stay at their defaults.
     */
    public FarmacieRequest( LatLngBounds lb,int limit,String refdate,int dummy ) {

        this.lat = "" + lb.northeast.latitude;
        this.lng = "" + lb.northeast.longitude;
        this.limit = limit;
        this.refdate=refdate;
    }




    public String getChiuse() {
        return chiuse;
    }

    public String getDislat() {
        return dislat;
    }

    public String getDislng() {
        return dislng;
    }

    public String getLat() {
        return lat;
    }

    public String getLat2() {
        return lat2;
    }

    public int getLimit() {
        return limit;
    }

    public String getLng() {
        return lng;
    }

    public String getLng2() {
        return lng2;
    }

    public String getOrdlat() {
        return ordlat;
    }

    public String getOrdlng() {
        return ordlng;
    }

    public String getPopulate() {
        return populate;
    }

    public int getPrenotabili() {
        return prenotabili;
    }

    public String getRefdate() {
        return refdate;
    }

    public List<String> getServizi() {
        return servizi;
    }

    public void setChiuse(String chiuse) {
        this.chiuse = chiuse;
    }

    public void setDislat(String dislat) {
        this.dislat = dislat;
    }

    public void setDislng(String dislng) {
        this.dislng = dislng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLat2(String lat2) {
        this.lat2 = lat2;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLng2(String lng2) {
        this.lng2 = lng2;
    }

    public void setOrdlat(String ordlat) {
        this.ordlat = ordlat;
    }

    public void setOrdlng(String ordlng) {
        this.ordlng = ordlng;
    }

    public void setPopulate(String populate) {
        this.populate = populate;
    }

    public void setPrenotabili(int prenotabili) {
        this.prenotabili = prenotabili;
    }

    public void setRefdate(String refdate) {
        this.refdate = refdate;
    }

    public void setServizi(List<String> servizi) {
        this.servizi = servizi;
    }
}
