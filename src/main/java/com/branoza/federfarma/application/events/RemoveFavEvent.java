/*
 * Event holding one codReg string, stored exactly as passed to the constructor.
 */
package com.branoza.federfarma.application.events;

public class RemoveFavEvent {


    public String codReg = null;


    public RemoveFavEvent(String codReg) {
        this.codReg = codReg;
    }
}
