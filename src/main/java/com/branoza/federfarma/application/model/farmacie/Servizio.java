/*
 * Service description with display text, int availability flags and a selected flag. clone copies
 * every field into a new instance and is used by ServiziDisponibili. getUpdatedAt parses
 * updated_at with the pattern yyyy-MM-dd HH:mm:ss through Utils. isNewService then uses that date
 * against Constants.NEW_SERVICE_DAYS.
 */
package com.branoza.federfarma.application.model.farmacie;

import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.Utils.Utils;

import java.util.Date;

public class Servizio {
    private String slug;
    private String nome;
    private String url;
    private String descrizione;
    private String immagine;
    private String updated_at;
    /**
     * These int flags are compared to 1 by Farmacia; any other value, 0 or 2 included, counts as
     * not available.
     */
    private int prenotabile;
    private int availableInFuture;
    private int availableInRange;
    /**
     * Set through setSelected and cleared by resetServiziDisponibili; FarmacieRequest sends only
     * the slugs of selected services.
     */
    private boolean selected;

    public Servizio() {
    }

    /**
     * Field-by-field copy built through setters rather than super.clone. String fields are shared
     * rather than duplicated, and the copy keeps the original's selected flag.
     */
    @Override
    public Servizio clone() {
        Servizio s = new Servizio();
        s.setSelected(this.isSelected());
        s.setUpdated_at(this.getUpdated_at());
        s.setSlug(this.getSlug());
        s.setNome(this.getNome());
        s.setDescrizione(this.getDescrizione());
        s.setImmagine(this.getImmagine());
        s.setPrenotabile(this.getPrenotabile());
        s.setAvailableInFuture(this.getAvailableInFuture());
        s.setAvailableInRange(this.getAvailableInRange());
        s.setUrl(this.getUrl());
        return s;
    }

    public int getAvailableInFuture() {
        return availableInFuture;
    }

    public int getAvailableInRange() {
        return availableInRange;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getImmagine() {
        return immagine;
    }

    public String getNome() {
        return nome;
    }

    public int getPrenotabile() {
        return prenotabile;
    }

    public String getSlug() {
        return slug;
    }

    public String getUpdated_at() {
        return updated_at;
    }
    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAvailableInFuture(int availableInFuture) {
        this.availableInFuture = availableInFuture;
    }

    public void setAvailableInRange(int availableInRange) {
        this.availableInRange = availableInRange;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setImmagine(String immagine) {
        this.immagine = immagine;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setPrenotabile(int prenotabile) {
        this.prenotabile = prenotabile;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A null updated_at yields null without calling the parser; any other string goes to
     * Utils.stringToDate with the fixed pattern.
     */
    public Date getUpdatedAt() {
       if(this.updated_at!=null){
           return Utils.stringToDate(this.updated_at,"yyyy-MM-dd HH:mm:ss");
       }else{return null;}

    }
    /**
     * False when no date is available; otherwise true while Utils.hasDaysPassed reports that
     * NEW_SERVICE_DAYS have not yet passed. The boxed result is never null.
     */
    public Boolean isNewService(){
        Date serviceDate = this.getUpdatedAt();
        if(serviceDate!=null){
            return !Utils.hasDaysPassed(serviceDate,Constants.NEW_SERVICE_DAYS);
        }
        return false;
    }

}
