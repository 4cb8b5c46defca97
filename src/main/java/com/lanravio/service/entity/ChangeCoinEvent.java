/*
 * Immutable. SplashV2Activity sends it as "coinChanged", with needRefreshMainTab true, after a
 * "startToReqUserInfo" refresh; its settings are the very object in that screen's LiveData, not a
 * copy.
 */
package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.AppSettings;

/** New settings (and so a new coin balance) for the screens that show them. */
public class ChangeCoinEvent {
    private final String event;
    private final AppSettings appSettings;
    private final boolean needRefreshMainTab;

    public ChangeCoinEvent(String event, AppSettings appSettings, boolean needRefreshMainTab) {
        this.event = event;
        this.appSettings = appSettings;
        this.needRefreshMainTab = needRefreshMainTab;
    }

    public String getEvent() {
        return event;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public boolean isNeedRefreshMainTab() {
        return needRefreshMainTab;
    }
}
