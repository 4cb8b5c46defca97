/*
 * Typed key-value storage in MMKV's default instance; init must run before any other call, since
 * every call uses the instance it sets. get and put pick the MMKV call by the runtime type of the
 * default or of the value, and any other type is stored as its toString text. getList reads JSON
 * text back as a typed list.
 */
package com.lanravio.common.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/** Key-value storage over MMKV; the value's type is taken from the default or the value given. */
public class SpUtils {
    private static MMKV mmkv;

    public static void init(Context context) {
        mmkv = MMKV.defaultMMKV();
    }

    /** A null default reads a String. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T def) {
        // The default's runtime type picks the decoder, so a key must be read with the type it was
        // written with: put(ctx, "n", 5) followed by get(ctx, "n", 0) returns Integer 5.
        if (def instanceof Boolean) {
            return (T) Boolean.valueOf(mmkv.decodeBool(key, (Boolean) def));
        } else if (def instanceof Integer) {
            return (T) Integer.valueOf(mmkv.decodeInt(key, (Integer) def));
        } else if (def instanceof Long) {
            return (T) Long.valueOf(mmkv.decodeLong(key, (Long) def));
        }
        // Only a String or null default reaches this line; a default of any other type fails the
        // String cast.
        return (T) mmkv.decodeString(key, (String) def);
    }

    public static void put(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            mmkv.encode(key, (Boolean) value);
        } else if (value instanceof Integer) {
            mmkv.encode(key, (Integer) value);
        } else if (value instanceof Long) {
            mmkv.encode(key, (Long) value);
        } else {
            // Other objects are stored as text, so a Double 1.5 is kept as "1.5" and must be read
            // back with a String default.
            mmkv.encode(key, value == null ? null : value.toString());
        }
    }

    public static String getString(Context context, String key, String def) {
        return mmkv.decodeString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        mmkv.encode(key, value);
    }

    public static void putLong(Context context, String key, long value) {
        mmkv.encode(key, value);
    }

    public static long getLong(Context context, String key, long def) {
        return mmkv.decodeLong(key, def);
    }

    /** A list stored as JSON text (e.g. by put with new Gson().toJson(list)); empty when none is stored. */
    public static <T> List<T> getList(Context context, String key, Class<T> cls) {
        String json = mmkv.decodeString(key, null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        // getParameterized builds List<cls> at runtime, so the elements come back as cls instead
        // of Gson's default maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
