package com.lanravio.common;

/** Process-wide counters shared by the screens. */
public class CommonGlobals {
    /** Times the low-price offer dialog was shown. */
    public static int lowLimitShownCount;
    /** Tasks done since the low-price offer dialog was last shown. */
    public static int taskCount;
}
