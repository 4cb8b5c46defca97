package com.lanravio.service.utils.analytics

/** App-level fields stamped on every reported event. */
data class ReportConfig(
    val appPackage: String,
    val versionName: String?,
    val channel: String?,
    val deviceId: String
)
