// Stand-in for the OpenMediation ads SDK's AdIconView (see NativeAd.java): a plain layout.
package com.openmediation.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdIconView extends RelativeLayout {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
