/*
 * Lazily created singleton that registers itself as the listener for its placement when built, so
 * results arrive only once get() has run. loadAd asks the mediation SDK for an ad, a successful
 * load stores its AdInfo and a failure only logs, and destroyAd hands that AdInfo back to be
 * released.
 */
package com.lanravio.service.utils

import com.openmediation.sdk.nativead.AdInfo
import com.openmediation.sdk.nativead.NativeAd
import com.openmediation.sdk.nativead.NativeAdListener
import com.openmediation.sdk.utils.error.Error

/** The lottery screen's native ad: loads it and keeps the loaded ad until it is destroyed. */
class NativeAdManager private constructor() : NativeAdListener {
    val placementId = "lottery_native"
    var adInfo: AdInfo? = null
        private set

    init {
        NativeAd.addAdListener(placementId, this)
    }

    fun loadAd() {
        NativeAd.loadAd(placementId)
    }

    fun destroyAd() {
        NativeAd.destroy(placementId, adInfo)
        // Cleared so adInfo never refers to an ad already destroyed.
        adInfo = null
    }

    override fun onNativeAdLoaded(placementId: String, info: AdInfo) {
        adInfo = info
    }

    override fun onNativeAdLoadFailed(placementId: String, error: Error) {
        LogUtil.d("NativeAdManager", "no native ad: $error")
    }

    companion object {
        private val manager by lazy { NativeAdManager() }

        fun get(): NativeAdManager = manager
    }
}
