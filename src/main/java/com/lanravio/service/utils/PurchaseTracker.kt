/*
 * Sends a buy_success event with sku, offer type and source, plus the order id read from the
 * purchase JSON.
 */
package com.lanravio.service.utils

import android.content.Intent
import com.lanravio.service.utils.analytics.AnalyticsTracker
import com.lanravio.service.utils.analytics.EventName
import org.json.JSONObject

/** Reports a Google Play purchase the backend accepted to analytics. */
object PurchaseTracker {
    fun trackPurchase(intent: Intent?, sku: String?, offerType: String?, source: String?) {
        // No intent or extra leaves order_id out, a JSON without orderId gives "", and text that
        // is not JSON throws.
        val orderId = intent?.getStringExtra("originalJson")?.let { JSONObject(it).optString("orderId") }
        AnalyticsTracker.instance.track(EventName.BUY_SUCCESS, JSONObject()
            .put("sku", sku).put("offer_type", offerType).put("source", source).put("order_id", orderId))
    }
}
