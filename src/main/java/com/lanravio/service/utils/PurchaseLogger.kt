/*
 * Reports an iap_purchase event directly to EventReporter rather than through AnalyticsTracker,
 * with the raw purchase JSON taken from the intent's originalJson extra.
 */
package com.lanravio.service.utils

import android.content.Intent
import com.lanravio.service.utils.analytics.EventReporter
import org.json.JSONObject

/** Sends a Google Play purchase the backend accepted to the app's log. */
object PurchaseLogger {
    fun logPurchase(sku: String?, intent: Intent?, offerType: String?) {
        EventReporter.report("iap_purchase", JSONObject()
            .put("sku", sku).put("offer_type", offerType).put("purchase", intent?.getStringExtra("originalJson")))
    }
}
