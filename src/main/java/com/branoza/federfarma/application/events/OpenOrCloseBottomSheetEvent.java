/*
 * Event carrying a doClose flag; passing the CLOSE constant (true) sets doClose to true.
 */
package com.branoza.federfarma.application.events;

public class OpenOrCloseBottomSheetEvent {
    public boolean doClose=false;
    public static final boolean CLOSE=true;
    public OpenOrCloseBottomSheetEvent(boolean doClose) {
        this.doClose = doClose;
    }
}
