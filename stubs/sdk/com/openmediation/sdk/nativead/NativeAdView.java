// Stand-in for the OpenMediation ads SDK's native ad container (see NativeAd.java): a plain layout.
package com.openmediation.sdk.nativead;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class NativeAdView extends RelativeLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    /**
     * These setters keep nothing here, while the real view records each child view so the ad can
     * fill it in.
     */
    public void setDescView(View view) {
    }

    public void setAdIconView(AdIconView view) {
    }

    public void setTitleView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setMediaView(MediaView view) {
    }
}
