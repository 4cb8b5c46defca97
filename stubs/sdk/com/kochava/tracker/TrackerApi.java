// Stand-in for the Kochava tracker API (not served by the registry); only the members the app calls.
package com.kochava.tracker;

import android.content.Context;

import com.kochava.tracker.log.LogLevel;

public interface TrackerApi {
    void setLogLevel(LogLevel logLevel);

    void startWithAppGuid(Context context, String appGuid);
}
