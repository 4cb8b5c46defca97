// Stand-in for the Audience Network native ad (its SDK is not served here): only the called members; no ad is ever loaded.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {
    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    /**
     * Does nothing here, while the real Audience Network call registers the views for click and
     * impression tracking.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }
}
