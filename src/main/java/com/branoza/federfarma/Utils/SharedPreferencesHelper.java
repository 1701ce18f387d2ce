/*
 * Typed read and write wrappers around one private SharedPreferences file, named by
 * Constants.SHARED_PREFS_KEY. For each type, a String-key method does the work, and most types
 * also have an overload that takes a string resource id, resolves the key text and delegates.
 * Getters return the caller's default when the key is absent. Setters open an editor, put one
 * value and commit, and they log any exception instead of rethrowing it. All keys share the one
 * file, so key names from Constants and from this class must not collide.
 */
package com.branoza.federfarma.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesHelper {

    /**
     * Each call returns a new editor, so a put and its commit must go through the same returned
     * editor. Every caller in this class passes MODE_PRIVATE.
     */
    private static SharedPreferences.Editor getPreferencesEditor(Context context, int mode) {
        return context.getSharedPreferences(Constants.SHARED_PREFS_KEY, mode).edit();
    }

    private static SharedPreferences getPreferences(Context context, int mode) {
        return context.getSharedPreferences(Constants.SHARED_PREFS_KEY, mode);
    }

    /**
     * Returns every stored entry keyed by name, with each value in the type it was written as.
     */
    public static Map<String, ?> getAll(Context appContext) {
        return getPreferences(appContext, Context.MODE_PRIVATE).getAll();
    }

    /**
     * Resolves the key from a string resource first; an unknown id throws
     * Resources.NotFoundException before any preference is read.
     */
    public static boolean getBooleanPreference(Context appContext, int preferenceKeyResId, boolean defaultValue) {
        return getBooleanPreference(appContext, appContext.getResources().getString(preferenceKeyResId), defaultValue);
    }

    /**
     * Getters have no try block. A key stored under a different type makes the SharedPreferences
     * getter throw ClassCastException straight to the caller.
     */
    public static boolean getBooleanPreference(Context appContext, String preferenceKey, boolean defaultValue) {
        return getPreferences(appContext, Context.MODE_PRIVATE).getBoolean(preferenceKey, defaultValue);
    }

    public static String getStringPreference(Context appContext, int preferenceKeyResId, String defaultValue) {
        return getStringPreference(appContext, appContext.getResources().getString(preferenceKeyResId), defaultValue);
    }

    public static String getStringPreference(Context appContext, String preferenceKey, String defaultValue) {
        return getPreferences(appContext, Context.MODE_PRIVATE).getString(preferenceKey, defaultValue);
    }

    public static int getIntPreference(Context appContext, int preferenceKeyResId, int defaultValue) {
        return getIntPreference(appContext, appContext.getResources().getString(preferenceKeyResId), defaultValue);
    }

    public static int getIntPreference(Context appContext, String preferenceKey, int defaultValue) {
        return getPreferences(appContext, Context.MODE_PRIVATE).getInt(preferenceKey, defaultValue);
    }

    public static long getLongPreference(Context appContext, int preferenceKeyResId, long defaultValue) {
        return getLongPreference(appContext, appContext.getResources().getString(preferenceKeyResId), defaultValue);
    }

    public static long getLongPreference(Context appContext, String preferenceKey, long defaultValue) {
        return getPreferences(appContext, Context.MODE_PRIVATE).getLong(preferenceKey, defaultValue);
    }

    /**
     * The Float default is unboxed when passed on to getFloat, so a null default throws
     * NullPointerException even when the key exists.
     */
    public static float getFloatPreference(Context appContext, int preferenceKeyResId, Float defaultValue) {
        return getFloatPreference(appContext, appContext.getResources().getString(preferenceKeyResId), defaultValue);
    }

    public static float getFloatPreference(Context appContext, String preferenceKey, Float defaultValue) {
        return getPreferences(appContext, Context.MODE_PRIVATE).getFloat(preferenceKey, defaultValue);
    }

    public static void setBooleanPreference(Context appContext, int preferenceKeyResId, boolean value) {
        setBooleanPreference(appContext, appContext.getResources().getString(preferenceKeyResId), value);
    }

    public static void setBooleanPreference(Context appContext, String preferenceKey, boolean value) {
        // Failures are logged with the key and value and then swallowed, so the caller gets no
        // signal about whether the write happened.
        try {
            SharedPreferences.Editor editor = getPreferencesEditor(appContext, Context.MODE_PRIVATE);
            editor.putBoolean(preferenceKey, value);
            // commit writes to disk synchronously on the calling thread, so this call blocks until
            // the file is written.
            editor.commit();
        } catch (Exception e) {
            LogHelper.error("error in setBooleanPreference for key " + preferenceKey + " and value " + value, e);
        }
    }

    public static void setStringPreference(Context appContext, int preferenceKeyResId, String value) {
        setStringPreference(appContext, appContext.getResources().getString(preferenceKeyResId), value);
    }

    public static void setStringPreference(Context appContext, String preferenceKey, String value) {
        try {
            SharedPreferences.Editor editor = getPreferencesEditor(appContext, Context.MODE_PRIVATE);
            // Putting a null String removes the key, so later reads return the caller's default.
            editor.putString(preferenceKey, value);
            editor.commit();
        } catch (Exception e) {
            LogHelper.error("error in setStringPreference for key " + preferenceKey + " and value " + value, e);
        }
    }

    public static void setIntPreference(Context appContext, int preferenceKeyResId, int value) {
        setIntPreference(appContext, appContext.getResources().getString(preferenceKeyResId), value);
    }

    public static void setIntPreference(Context appContext, String preferenceKey, int value) {
        try {
            SharedPreferences.Editor editor = getPreferencesEditor(appContext, Context.MODE_PRIVATE);
            editor.putInt(preferenceKey, value);
            editor.commit();
        } catch (Exception e) {
            LogHelper.error("error in setIntPreference for key " + preferenceKey + " and value " + value, e);
        }
    }

    /**
     * Same write as setIntPreference, to the same private file: a world-readable file would expose
     * every preference, and Android 7.0 and later refuse to open one. Exceptions are logged under
     * the setIntPreference message.
     */
    public static void setPublicIntPreference(Context appContext, String preferenceKey, int value) {
        try {
            SharedPreferences.Editor editor = getPreferencesEditor(appContext, Context.MODE_PRIVATE);
            editor.putInt(preferenceKey, value);
            editor.commit();
        } catch (Exception e) {
            LogHelper.error("error in setIntPreference for key " + preferenceKey + " and value " + value, e);
        }
    }

    public static void setLongPreference(Context appContext, int preferenceKeyResId, long value) {
        setLongPreference(appContext, appContext.getResources().getString(preferenceKeyResId), value);
    }

    public static void setLongPreference(Context appContext, String preferenceKey, long value) {
        try {
            SharedPreferences.Editor editor = getPreferencesEditor(appContext, Context.MODE_PRIVATE);
            editor.putLong(preferenceKey, value);
            editor.commit();
        } catch (Exception e) {
            LogHelper.error("error in setLongPreference for key " + preferenceKey + " and value " + value, e);
        }
    }

    /**
     * Floats can only be written by String key; there is no resource-id overload here, unlike for
     * reading.
     */
    public static void setFloatPreference(Context appContext, String preferenceKey, float value) {
        try {
            SharedPreferences.Editor editor = getPreferencesEditor(appContext, Context.MODE_PRIVATE);
            editor.putFloat(preferenceKey, value);
            editor.commit();
        } catch (Exception e) {
            LogHelper.error("error in setFloatPreference for key " + preferenceKey + " and value " + value, e);
        }
    }

    /**
     * Removes every key in the file, including the stored favourites JSON and the filter tap
     * count. Unlike the setters, it does not catch exceptions.
     */
    public static void ClearPreferences(Context context) {
        getPreferencesEditor(context, Context.MODE_PRIVATE).clear().commit();
    }

    // Strings preferences keys

    public final static String USER_REGISTER_NUMBER = "USER.REGISTER.NUMBER.KEY";
    /**
     * Keys meant for this helper's methods; they live in the same file as the Constants keys.
     */
    public final static String LOG_TIME_SPENT_KEY = "LOG.TIME.SPENT.KEY";
}
