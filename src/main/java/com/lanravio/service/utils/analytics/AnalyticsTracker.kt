/*
 * Single entry point over EventReporter; the one-argument track names the event from the
 * properties, e.g. any JSON holding element_type becomes "click".
 */
package com.lanravio.service.utils.analytics

import org.json.JSONObject

/** The app's analytics entry point; safe to call from any thread. */
class AnalyticsTracker private constructor() {
    fun track(event: String, props: JSONObject) {
        EventReporter.report(event, props)
    }

    /** A click when the properties name the element clicked, else a page view. */
    fun track(props: JSONObject) {
        track(if (props.has(TrackKeys.elementTypeKey)) "click" else "page_view", props)
    }

    companion object {
        val instance = AnalyticsTracker()
    }
}
