/*
 * Packs one verification step's offer, error flag, code and message into JSON and sends it through
 * AnalyticsTracker.
 */
package com.lanravio.service.utils

import com.lanravio.service.utils.analytics.AnalyticsTracker
import org.json.JSONObject

/** Records the steps of a purchase's verification by the backend (CALLBACK_START, CALLBACK_END). */
object PayCallbackTracker {
    fun track(event: String, offerId: String?, isError: Boolean, code: Int, msg: String?) {
        // A null offerId or msg leaves its key out, since JSONObject.put with null removes the
        // key.
        val props = JSONObject().put("offer_id", offerId).put("is_error", isError).put("code", code).put("msg", msg)
        AnalyticsTracker.instance.track(event, props)
    }
}
