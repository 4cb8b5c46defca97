/*
 * Turns a price text into a number and sends it as a USD revenue event with the offer details.
 */
package com.lanravio.service.utils

import com.lanravio.service.utils.analytics.AnalyticsTracker
import org.json.JSONObject

/** Reports the revenue of a verified purchase; iap is a price such as "$4.99". */
object RevenueTracker {
    fun report(iap: String?, type: String?, offerIdForGp: String?) {
        // e.g. "$4.99" gives 4.99; null or unparseable text sends nothing.
        val revenue = iap?.replace("$", "")?.trim()?.toDoubleOrNull() ?: return
        AnalyticsTracker.instance.track("revenue", JSONObject()
            .put("revenue", revenue).put("currency", "USD").put("offer_type", type).put("product_id", offerIdForGp))
    }
}
