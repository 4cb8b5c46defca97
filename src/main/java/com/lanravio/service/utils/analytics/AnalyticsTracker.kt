package com.lanravio.service.utils.analytics

import org.json.JSONObject

/** The app's analytics entry point; safe to call from any thread. */
class AnalyticsTracker private constructor() {
    fun track(event: String, props: JSONObject) {
        EventReporter.report(event, props)
    }

    /** A page view when the properties name a page_url, else a click. */
    fun track(props: JSONObject) {
        track(if (props.has("page_url")) "page_view" else "click", props)
    }

    companion object {
        val instance = AnalyticsTracker()
    }
}
