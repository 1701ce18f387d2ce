package com.branoza.federfarma.Utils;

/**
 * set to true the LOG_ constant when you need to log specific stuff
 * */

public class DebugConstants {

    /**
     * show the app's requests for the farmacie vicine
     * */
    public static final boolean LOG_FARMACIE_VICINE = false;
    /**
     * Tag paired with the LOG_FARMACIE_VICINE switch above, which is off.
     */
    public static final String LOG_TAG_FARMACIE_VICINE = "FARMA_VICINE";

    /**
     * show the app's actions regarding the farmacie preferite
     * */
    public static final boolean LOG_FARMACIE_PREFERITE = true;
    /**
     * Unlike the switch above, this one is on.
     */
    public static final String LOG_TAG_FARMACIE_PREFERITE = "FARMA_PREFERITE";

}
