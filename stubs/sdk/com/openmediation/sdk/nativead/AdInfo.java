// Stand-in for the OpenMediation ads SDK's loaded native ad (see NativeAd.java); none is ever made.
package com.openmediation.sdk.nativead;

public class AdInfo {
    private String title;
    private String desc;
    private String callToActionText;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCallToActionText() {
        return callToActionText;
    }
}
