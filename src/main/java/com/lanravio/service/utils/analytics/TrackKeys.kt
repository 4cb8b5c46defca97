/*
 * Key names shared with AnalyticsTracker, whose one-argument track treats any properties holding
 * element_type as a click.
 */
package com.lanravio.service.utils.analytics

/** Property names of click events: element type ("BUTTON"), element id or name, and action. */
object TrackKeys {
    val elementTypeKey = "element_type"
    val elementIdKey = "element_id"
    val actionKey = "action"
}
