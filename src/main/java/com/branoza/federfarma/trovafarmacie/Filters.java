/*
 * Holds a snapshot of the current and previous map state, both starting at MAPS_STATE_INIT,
 * together with a ServiziDisponibili set. cloneFilters gives a copy with its own
 * ServiziDisponibili from cloneServiziDisponibili. If the source has none, the copy gets an empty
 * ServiziDisponibili, so a clone never carries null.
 */
package com.branoza.federfarma.trovafarmacie;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.application.model.farmacie.ServiziDisponibili;

public class Filters extends BottomSheetBehavior {

    private int actual_MAP_STATE = Constants.MAPS_STATE_INIT;
    private int previous_MAP_STATE = Constants.MAPS_STATE_INIT;

    private ServiziDisponibili serviziDisponibili;

    public Filters(){
        super();
    }

    public Filters(int actual_MAP_STATE, int previous_MAP_STATE, ServiziDisponibili lServiziDisponibili){
        super();
        this.actual_MAP_STATE = actual_MAP_STATE;
        this.previous_MAP_STATE = previous_MAP_STATE;
        // lServiziDisponibili must be non-null, because it is cloned here.
        serviziDisponibili = lServiziDisponibili.cloneServiziDisponibili();
    }

    public Filters cloneFilters() {
        // The no-argument constructor leaves serviziDisponibili null until the setter below fills
        // it.
        Filters tmp = new Filters();

        tmp.setActual_MAP_STATE(this.getActual_MAP_STATE());
        tmp.setPrevious_MAP_STATE(this.getPrevious_MAP_STATE());
        if ( this.getServiziDisponibili() != null )
            tmp.setServiziDisponibili(this.getServiziDisponibili().cloneServiziDisponibili());
        else
            tmp.setServiziDisponibili(new ServiziDisponibili());

        return tmp;
    }

    public int getActual_MAP_STATE() {
        return actual_MAP_STATE;
    }

    public int getPrevious_MAP_STATE() {
        return previous_MAP_STATE;
    }

    public ServiziDisponibili getServiziDisponibili() {
        return serviziDisponibili;
    }

    public void setActual_MAP_STATE(int actual_MAP_STATE) {
        this.actual_MAP_STATE = actual_MAP_STATE;
    }

    public void setPrevious_MAP_STATE(int previous_MAP_STATE) {
        this.previous_MAP_STATE = previous_MAP_STATE;
    }

    public void setServiziDisponibili(ServiziDisponibili serviziDisponibili) {
        this.serviziDisponibili = serviziDisponibili;
    }

}
