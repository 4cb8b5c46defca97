// Stand-in for the OpenMediation ads SDK's native ad listener (see NativeAd.java).
package com.openmediation.sdk.nativead;

import com.openmediation.sdk.utils.error.Error;

public interface NativeAdListener {
    void onNativeAdLoaded(String placementId, AdInfo info);

    void onNativeAdLoadFailed(String placementId, Error error);
}
