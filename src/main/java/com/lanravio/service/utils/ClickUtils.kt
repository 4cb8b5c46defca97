/*
 * Debounces taps with one timestamp shared by every caller; each call updates it, fast or not, so
 * taps 400 ms apart keep counting as fast.
 */
package com.lanravio.service.utils

import android.os.SystemClock

object ClickUtils {
    private const val MIN_INTERVAL_MS = 500L
    /**
     * Starts 500 ms back, so the first call is never fast.
     */
    private var lastClickTime = -MIN_INTERVAL_MS

    /** True for a click within 500 ms of the previous one. */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = now - lastClickTime < MIN_INTERVAL_MS
        lastClickTime = now
        return fast
    }
}
