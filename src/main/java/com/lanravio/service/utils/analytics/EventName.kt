package com.lanravio.service.utils.analytics

/** Names of the analytics events. */
object EventName {
    const val GOOGLE_ADS = "google_ads"
}
