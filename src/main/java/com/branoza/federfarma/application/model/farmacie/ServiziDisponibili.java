/*
 * List of Servizio with two helpers: a deep copy built from each element's clone, and a reset that
 * clears every selected flag.
 */
package com.branoza.federfarma.application.model.farmacie;

import java.util.ArrayList;

public class ServiziDisponibili extends ArrayList<Servizio> {

    /**
     * Copies each element, so toggling selection on the copy leaves the original list's services
     * untouched.
     */
    public ServiziDisponibili cloneServiziDisponibili(){
        ServiziDisponibili newList = new ServiziDisponibili();
        for(Servizio s : this){
            newList.add(s.clone());
        }

        return newList;
    }

    public void resetServiziDisponibili(){
        for(Servizio s : this){
            s.setSelected(false);
        }
    }


}
