/*
 * Event holding a single codReg string, stored exactly as passed, null included.
 */
package com.branoza.federfarma.application.events;

public class OpenSchedaEvent {


    public String codReg = null;


    public OpenSchedaEvent(String codReg) {
        this.codReg = codReg;
    }
}
