package com.lanravio.service.config;

/** Process-wide state flags. */
public class AppState {
    public static boolean omAdsInitialized;
    public static boolean installReferrerFinished;
    public static boolean isVip;
}
