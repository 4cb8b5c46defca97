/*
 * Reads the store flag from MyApplication on every access instead of caching it.
 */
package com.lanravio.service.utils

import com.lanravio.service.MyApplication

/** The attribution tracker runs only in the Google Play build. */
object TrackerConfig {
    val isEnabled: Boolean
        get() = MyApplication.isGooglePlay
}
