/*
 * Logs errors under the tag "common"; String.valueOf turns a null message into "null".
 */
package com.lanravio.common.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "common";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
