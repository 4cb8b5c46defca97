/*
 * Read-only once bound: with no setters, the flag and both addresses come only from the backend,
 * and getCustomBanner reads false when the key is absent.
 */
package com.lanravio.service.data.bean.reponse;

/** A custom banner shown instead of the native ad in the free-views dialog. */
public class BannerCfg {
    private boolean customBanner;
    private String coverUrl;
    private String clickUrl;

    public boolean getCustomBanner() {
        return customBanner;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
