/*
 * Builds web page addresses that carry the device id and the manifest's channel meta-data as query
 * parameters.
 */
package com.lanravio.common.net;

import android.content.Context;
import android.net.Uri;

import com.lanravio.common.utils.DeviceUtil;

/** Addresses of the backend's web pages. */
public class NetUrlNew {
    /**
     * The URL with the common parameters (device id, channel) added to its query, for a page
     * opened with the given method ("get").
     */
    public static String generateUrlNew(String url, String method, Context context) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("deviceId", DeviceUtil.getDeviceId(context))
                .appendQueryParameter("channel", DeviceUtil.getMetaValue(context, "UMENG_CHANNEL"))
                .build().toString();
    }
}
