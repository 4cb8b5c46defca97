// Stand-in for the OpenMediation ads SDK (see OmAds.java).
package com.openmediation.sdk;

public class InitConfiguration {
    public static class Builder {
        /**
         * Values are dropped here, and build() returns an empty configuration; the real builder
         * keeps them for init.
         */
        public Builder appKey(String appKey) {
            return this;
        }

        public Builder logEnable(boolean enable) {
            return this;
        }

        public InitConfiguration build() {
            return new InitConfiguration();
        }
    }
}
