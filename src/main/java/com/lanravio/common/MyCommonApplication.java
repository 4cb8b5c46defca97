/*
 * Application base that publishes the application context through AppContext and records the
 * package name when the process starts.
 */
package com.lanravio.common;

import android.app.Application;

import com.lanravio.common.utils.AppContext;

/**
 * Base application of the common module: makes the application context available through
 * {@link AppContext} before the app's own start-up runs.
 */
public class MyCommonApplication extends Application {
    /** The app's package name, set at start. */
    public static String appPackageName;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, so start-up code that runs later can read
        // AppContext.instance.
        AppContext.instance = new AppContext(this);
        appPackageName = getPackageName();
    }
}
