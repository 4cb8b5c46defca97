/*
 * Reads a stored skip end time from shared preferences and formats remaining time for a countdown.
 */
package com.lanravio.service.utils;

import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.SpUtils;

import java.util.Locale;

public class SkipChecker {
    /** A skip is active until the end time (ms) stored under SP_TRIGGER_SKIP_CONTROL_TIME. */
    public static boolean isSkipActive(long now) {
        // With nothing stored the default 0 leaves any now from 0 up inactive.
        return now < SpUtils.getLong(AppContext.instance.getContext(), "SP_TRIGGER_SKIP_CONTROL_TIME", 0);
    }

    /** A duration in ms as "HH:mm:ss", e.g. 3725000 gives "01:02:05". */
    public static String formatTime(long ms) {
        // Negative durations clamp to "00:00:00"; hours do not wrap at 24.
        long s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
