/*
 * Builds each event as one JSON body, the caller's properties plus event, media source and the
 * ReportConfig fields, and posts it asynchronously on the shared OkHttp client.
 */
package com.lanravio.service.utils.analytics

import com.lanravio.common.utils.CommonInitializer
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/** Sends events to the log URL from the settings; events before the URL is known are dropped. */
object EventReporter {
    private var config: ReportConfig? = null
    /**
     * Volatile so values set on one thread are seen by reports sent from another.
     */
    @Volatile private var logUrl: String? = null
    @Volatile private var mediaSource: String? = null

    fun init(config: ReportConfig) {
        this.config = config
    }

    fun setLogUrl(url: String) {
        logUrl = url
    }

    fun setMediaSource(source: String) {
        mediaSource = source
    }

    fun report(event: String, props: JSONObject) {
        val url = logUrl ?: return
        // Copied through its text so the caller's object is never changed; a property named like
        // an added field, such as event, is overwritten.
        val body = JSONObject(props.toString())
            .put("event", event)
            .put("media_source", mediaSource)
            .put("app", config?.appPackage)
            .put("version", config?.versionName)
            .put("channel", config?.channel)
            .put("device_id", config?.deviceId)
        val request = Request.Builder().url(url)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // Fire-and-forget: failures are ignored and the response is closed unread, which releases
        // its connection.
        CommonInitializer.httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }
}
