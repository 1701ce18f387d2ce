/*
 * Pharmacy record filled from JSON: @SerializedName maps snake_case keys such as cod_regionale
 * onto camelCase fields, and the other fields match by name. Beyond plain accessors it derives
 * views of its own data. getBookingServices and getOtherServices split servizi into two disjoint
 * lists by the availability flags, each sorted by name ascending through ServiceSorter.
 * getPosition builds a LatLng from loc, and noOrariDisponbili inspects the current Orario. The
 * public fc FarmacieCluster and positionInList carry no annotation and are filled through their
 * own assignments.
 */
package com.branoza.federfarma.application.model.farmacie;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.branoza.federfarma.Utils.ServiceSorter;
import com.branoza.federfarma.application.model.orari.OrariResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Farmacia {
    @SerializedName("cod_regionale")
    private String codRegionale;
    @SerializedName("ragione_sociale")
    private String ragioneSociale;
    private String indirizzo;
    private String comune;
    private String cap;
    private String telefono;
    private String email;
    @SerializedName("sito_web")
    private String sito;
    private String distanza;
    private boolean piuVicina;
    private Orario orario;
    @SerializedName("cessata_attivita")
    private boolean cessataAttivita;
    private Loc loc;
    private Integer id;
    private String _id;
    /**
     * Untyped element list, so readers must cast its entries; the week's hours are held
     * separately, typed as OrariResponse, in settimanaOrari.
     */
    private List<Object> orari = null;
    /**
     * Null until set or parsed; getBookingServices and getOtherServices stream it directly and
     * throw NullPointerException while it is null.
     */
    private List<Servizio> servizi = null;
    private boolean diTurno;
    private OrariResponse settimanaOrari;
    private boolean isOpen;
    private ArrayList<String> immagini;
    private ArrayList<News> news;
    /**
     * Public FarmacieCluster reference that this class never assigns; it stays null until other
     * code sets it.
     */
    public FarmacieCluster fc;

    public int getPositionInList() {
        return positionInList;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }

    /**
     * Defaults to 0, which cannot be told apart from a real first position until setPositionInList
     * is called.
     */
    private int positionInList;

    /**
     * A service counts here when availableInRange or availableInFuture equals exactly 1. For
     * example, flags (1,0) and (0,1) land here, while (0,0) or (2,0) go to getOtherServices. The
     * filtered list is newly collected before sorting, so servizi itself keeps its order.
     */
    public List<Servizio> getBookingServices(){

        return   ServiceSorter.sortByName (this.servizi.stream()
                .filter(s -> s.getAvailableInRange()==1|| s.getAvailableInFuture()==1)
                .collect(Collectors.toList()), ServiceSorter.ComparisonType.ORDERED_ASCENDING);
    }
    /**
     * Exact complement of getBookingServices, because the filter is the De Morgan negation of that
     * one. Every service therefore appears in exactly one of the two lists.
     */
    public List<Servizio> getOtherServices(){
        return  ServiceSorter.sortByName(this.servizi.stream()
                .filter(s -> s.getAvailableInRange()!=1&& s.getAvailableInFuture()!=1)
                .collect(Collectors.toList()), ServiceSorter.ComparisonType.ORDERED_ASCENDING);
    }
    /**
     * The only constructor: it sets just id, and every other field keeps its default until a
     * parser or the setters fill it.
     */
    public Farmacia(Integer idFarmacia) {
        this.setId(idFarmacia);
    }

    /**
     * Builds a new LatLng from loc on each call and throws NullPointerException when loc is null.
     */
    public LatLng getPosition(){
        return new LatLng(this.loc.getLat(), this.loc.getLng());
    }



    /**
     * True only when an Orario exists and both inizio and fine are null or empty. A missing Orario
     * yields false, and so does inizio "08:30" with an empty fine.
     */
    public boolean noOrariDisponbili(){
       if(this.orario!=null && TextUtils.isEmpty(this.orario.getInizio()) && TextUtils.isEmpty(this.orario.getFine())) return true; else return false;
    }

    public String getCap() {
        return cap;
    }

    public String getCodRegionale() {
        return codRegionale;
    }

    public String getComune() {
        return comune;
    }

    public boolean getDiTurno() {
        return diTurno;
    }

    public String getDistanza() {
        return distanza;
    }

    public String getEmail() {
        return email;
    }

    public Integer getId() {
        return id;
    }

    public ArrayList<String> getImmagini() {
        return immagini;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public Loc getLoc() {
        return loc;
    }

    public ArrayList<News> getNews() {
        return news;
    }

    public List<Object> getOrari() {
        return orari;
    }

    public Orario getOrario() {
        return orario;
    }

    public String getRagioneSociale() {
        return ragioneSociale;
    }

    public List<Servizio> getServizi() {
        return servizi;
    }

    public OrariResponse getSettimanaOrari() {
        return settimanaOrari;
    }

    public String getSito() {
        return sito;
    }

    public String getTelefono() {
        return telefono;
    }

    /**
     * Accessor pair for _id, a String kept apart from the Integer id field.
     */
    public String get_Id() {
        return _id;
    }

    public boolean isCessataAttivita() {
        return cessataAttivita;
    }

    public boolean isPiuVicina() {
        return piuVicina;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public void setCessataAttivita(boolean cessataAttivita) {
        this.cessataAttivita = cessataAttivita;
    }

    public void setCodRegionale(String codRegionale) {
        this.codRegionale = codRegionale;
    }

    public void setComune(String comune) {
        this.comune = comune;
    }

    public void setDiTurno(boolean diTurno) {
        this.diTurno = diTurno;
    }

    public void setDistanza(String distanza) {
        this.distanza = distanza;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImmagini(ArrayList<String> immagini) {
        this.immagini = immagini;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public void setIsOpen(boolean open) {
        isOpen = open;
    }

    public void setLoc(Loc loc) {
        this.loc = loc;
    }

    public void setNews(ArrayList<News> news) {
        this.news = news;
    }

    public void setOrari(List<Object> orari) {
        this.orari = orari;
    }

    public void setOrario(Orario orario) {
        this.orario = orario;
    }

    public void setPiuVicina(boolean piuVicina) {
        this.piuVicina = piuVicina;
    }

    public void setRagioneSociale(String ragioneSociale) {
        this.ragioneSociale = ragioneSociale;
    }

    public void setServizi(List<Servizio> servizi) {
        this.servizi = servizi;
    }

    public void setSettimanaOrari(OrariResponse settimanaOrari) {
        this.settimanaOrari = settimanaOrari;
    }

    public void setSito(String sito) {
        this.sito = sito;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void set_Id(String _id) {
        this._id = _id;
    }


}
