/*
 * Sets up the AppPrefs singleton once per process, before any screen runs, so that
 * AppPrefs.getInstance returns a ready object from then on.
 */
package com.liu.night.phone;

import android.app.Application;

import com.liu.night.phone.util.AppPrefs;

/**
 * The app's Application class. It hands the application context to {@link AppPrefs} at start.
 */
public class NightApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPrefs.init(this);
    }
}
