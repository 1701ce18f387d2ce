/*
 * Shared constant values: the name of the app's single preference file and two keys in it,
 * permission request codes, the log tag, filter identifiers, and numeric map-state and instruction
 * codes.
 */
package com.branoza.federfarma.Utils;

public class Constants {

    public static final String SHARED_PREFS_KEY = "FarmaciaAperta";
    public static final String FARMACIE_PREFERITE = "FARMACIE_PREFERITE";
    public static final String FILTER_TAP_COUNT_FOR_ALERT = "FILTER_TAP_COUNT_FOR_ALERT";

    /**
     * The two request codes differ, so a permission result can be matched to the request that
     * asked for it.
     */
    public static final int GPS_PERMISSIONS_REQUEST = 111;
    public static final int CALL_PERMISSIONS_REQUEST = 222;

    /**
     * The leading tab character is part of the tag that every LogHelper message is logged under.
     */
    public static final String LOG_TAG = "\tFarmaciaAperta";

    public static final String FILTER_1h = "1h";
    public static final String FILTER_2h = "2h";
    public static final String FILTER_from18 = "from18";
    public static final String FILTER_custom = "custom";

    public static final int MAPS_STATE_IDLE = 0;
    public static final int MAPS_STATE_INIT_NO_GPS = 5;
    public static final int MAPS_STATE_INIT = 10;
    public static final int MAPS_STATE_SEARCH = 20;
    public static final int MAPS_STATE_USER_POSITION = 30;

    public static final int CUSTOM_INSTRUCTION_NONE = 0;
    public static final int CUSTOM_INSTRUCTION_USE_PREVIOUS_MAP_STATE = 50;

    public static final int NEW_SERVICE_DAYS = 60;

}
