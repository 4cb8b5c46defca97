// Stand-in for the OpenMediation ads SDK (not served by the registry): no ad network, so init reports an error and no ad ever loads.
package com.openmediation.sdk;

import com.openmediation.sdk.utils.error.Error;

public class OmAds {
    public static void init(InitConfiguration configuration, InitCallback callback) {
        callback.onError(new Error(-1, "no ad network in this build"));
    }
}
