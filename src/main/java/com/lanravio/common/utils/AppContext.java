/*
 * Static holder of the application context, for code that has no Context of its own.
 */
package com.lanravio.common.utils;

import android.content.Context;

/** Holds the application context; set once by MyCommonApplication.onCreate. */
public class AppContext {
    public static AppContext instance;

    private final Context context;

    public AppContext(Context context) {
        // Keeping the application context rather than the one passed in means an Activity is never
        // held for the life of the process.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
