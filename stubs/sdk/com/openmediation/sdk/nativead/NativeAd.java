// Stand-in for the OpenMediation ads SDK's native ads (see ../OmAds.java): no ad network, so every load fails.
package com.openmediation.sdk.nativead;

import com.openmediation.sdk.utils.error.Error;

import java.util.HashMap;
import java.util.Map;

public class NativeAd {
    private static final Map<String, NativeAdListener> LISTENERS = new HashMap<>();

    public static void addAdListener(String placementId, NativeAdListener listener) {
        LISTENERS.put(placementId, listener);
    }

    public static void loadAd(String placementId) {
        NativeAdListener listener = LISTENERS.get(placementId);
        if (listener != null) {
            listener.onNativeAdLoadFailed(placementId, new Error(-1, "no ad network in this build"));
        }
    }

    /**
     * Both calls below do nothing here; the real SDK binds the loaded ad to the view and later
     * frees it.
     */
    public static void registerNativeAdView(String placementId, NativeAdView view, AdInfo adInfo) {
    }

    public static void destroy(String placementId, AdInfo adInfo) {
    }
}
