/*
 * Eagerly created singleton reached as NativeAdHolder.instance; the private constructor keeps it
 * the only one.
 */
package com.lanravio.service.utils

import com.facebook.ads.NativeAd

/** Holds the Audience Network native ad of the free-views dialog; nothing loads one, so it stays null. */
class NativeAdHolder private constructor() {
    val nativeAd: NativeAd? = null

    companion object {
        val instance = NativeAdHolder()
    }
}
