/*
 * Device identity and manifest meta-data. getDeviceId prefers the Android id; otherwise it creates
 * one random UUID and keeps it in SpUtils storage, so later calls return the same id.
 */
package com.lanravio.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtil {
    /** Android id, or a random id kept in storage where the device has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            // SpUtils.init must already have run, because reading storage uses the MMKV instance
            // it sets.
            id = SpUtils.get(context, "SP_DEVICE_ID", "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                SpUtils.put(context, "SP_DEVICE_ID", id);
            }
        }
        return id;
    }

    /** The application's manifest meta-data value for the key, or null. */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A key that is absent also gives null, because Bundle.getString returns null for it.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
