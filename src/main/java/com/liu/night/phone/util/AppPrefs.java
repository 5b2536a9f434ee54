/*
 * A singleton over the app_prefs file, built by init from the application context. Reads go
 * straight to SharedPreferences, while writes share one Editor and are applied asynchronously;
 * release commits that editor synchronously. getInstance returns null until init has run.
 */
package com.liu.night.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences. The Application class hands it the context at start.
 */
public class AppPrefs {

    private static AppPrefs instance;
    private final SharedPreferences.Editor editor;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static void init(Context context) {
        // The application context keeps this long-lived object from holding an activity, and a
        // second init call replaces the instance.
        instance = new AppPrefs(context.getApplicationContext());
    }

    public static AppPrefs getInstance() {
        return instance;
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    /** Writes the preferences to disk before the screen goes */
    public void release() {
        editor.commit();
    }
}
