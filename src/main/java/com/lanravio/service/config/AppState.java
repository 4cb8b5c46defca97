/*
 * Static flags and counters shared by the screens and kept only in memory, so each value goes back
 * to its default when the process restarts. showUserCounts starts as true; every other field
 * starts as false or 0.
 */
package com.lanravio.service.config;

/** Process-wide state flags. */
public class AppState {
    public static boolean omAdsInitialized;
    public static boolean installReferrerFinished;
    /** Set by a successful free claim. */
    public static boolean freeClaimed;
    /** Seconds of the next account update after a free claim. */
    public static int randomDelay;
    /** Whether the post page's header shows the account's counts. */
    public static boolean showUserCounts = true;
    public static boolean loggingOut;
    public static boolean bigSaleShown;
    public static int appOpenCount;
    public static int adCount;
    /** Whether the first offer tab is a free one. */
    public static boolean hasFreeTab;
    /** Whether the TikTok account was found by the lookup (false for a placeholder profile). */
    public static boolean tiktokLoggedIn;
    public static boolean isVip;
}
