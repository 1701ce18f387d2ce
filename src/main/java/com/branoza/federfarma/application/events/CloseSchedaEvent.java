/*
 * Event object carrying one refreshOnly flag, fixed by the constructor but public and
 * reassignable.
 */
package com.branoza.federfarma.application.events;

public class CloseSchedaEvent {

    public boolean refreshOnly = false;


    public CloseSchedaEvent(boolean refreshOnly) {
        this.refreshOnly = refreshOnly;
    }


}
