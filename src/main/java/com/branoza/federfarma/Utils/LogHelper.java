/*
 * Sends error and debug messages to the Android log, always under Constants.LOG_TAG.
 */
package com.branoza.federfarma.Utils;

import android.util.Log;

public class LogHelper {

    public static void error(String msg, Throwable e) {
        Log.e(Constants.LOG_TAG, msg, e);
    }

    public static void debug(String msg) {
        Log.d(Constants.LOG_TAG, msg);
    }
}
