package com.lanravio.service.utils

import com.facebook.ads.NativeAd

/** Holds the Audience Network native ad of the free-views dialog; the SDK stand-in never loads one. */
class NativeAdHolder private constructor() {
    val nativeAd: NativeAd? = null

    companion object {
        val instance = NativeAdHolder()
    }
}
