package com.lanravio.service.utils.analytics

import org.json.JSONObject

/** The app's analytics entry point; safe to call from any thread. */
class AnalyticsTracker private constructor() {
    fun track(event: String, props: JSONObject) {
        EventReporter.report(event, props)
    }

    companion object {
        val instance = AnalyticsTracker()
    }
}
