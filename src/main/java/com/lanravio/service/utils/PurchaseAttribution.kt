/*
 * Sends a purchase_attribution event with offer type, price text and product id through
 * AnalyticsTracker.
 */
package com.lanravio.service.utils

import android.content.Context
import com.lanravio.common.utils.DeviceUtil
import com.lanravio.service.utils.analytics.AnalyticsTracker
import org.json.JSONObject

/** Reports a verified purchase for install attribution. */
object PurchaseAttribution {
    fun report(type: String?, iap: String?, offerIdForGp: String?, context: Context?) {
        val props = JSONObject().put("offer_type", type).put("price", iap).put("product_id", offerIdForGp)
        // Without a Context no device id can be read, so that key is simply left out.
        if (context != null) {
            props.put("deviceId", DeviceUtil.getDeviceId(context))
        }
        AnalyticsTracker.instance.track("purchase_attribution", props)
    }
}
