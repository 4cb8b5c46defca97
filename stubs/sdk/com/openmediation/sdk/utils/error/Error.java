// Stand-in for the OpenMediation ads SDK's error (see ../../OmAds.java).
package com.openmediation.sdk.utils.error;

public class Error {
    private final int errorCode;
    private final String errorMessage;

    public Error(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
