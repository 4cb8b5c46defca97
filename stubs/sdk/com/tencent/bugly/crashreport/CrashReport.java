// Stand-in for Bugly crash reporting: it records to the local log and contacts no server (the real SDK uploads to its maker's).
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String userId;

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i(TAG, "crash reporting started for " + appId);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void postCatchedException(Throwable throwable) {
        Log.e(TAG, "caught exception, user " + userId, throwable);
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }
    }
}
