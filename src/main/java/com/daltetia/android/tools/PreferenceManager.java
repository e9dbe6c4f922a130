/*
 * A lazily built singleton around the default SharedPreferences, so every caller reads and writes
 * the same store through the boolean getter and setter.
 */
package com.daltetia.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (first start, notifications, Bluetooth reset, leash alerts), kept in the
 * default shared preferences. DaltetiaApplication creates it; everything else takes the existing
 * instance.
 */
public class PreferenceManager {

    private static PreferenceManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        this.context = context;
        this.preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized PreferenceManager getInstance(Context context) {
        // The singleton holds the application context rather than the caller's, so it does not
        // keep an activity alive.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A call with a different application context replaces the instance.
        if (instance == null || instance.context != app) {
            instance = new PreferenceManager(app);
        }
        return instance;
    }

    public static PreferenceManager getExistingInstance() {
        // Null until getInstance has run once.
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once, so a following getBoolean sees the value, and then writes
        // to disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }
}
