/*
 * Builds the single OkHttpClient that backend requests share, with 15-second connect and read
 * timeouts.
 */
package com.lanravio.common.utils

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Sets up the common module's network client once the application starts. */
object CommonInitializer {
    /** The HTTP client shared by the app's requests. */
    lateinit var httpClient: OkHttpClient
        private set

    fun init() {
        // init must run before httpClient is read, because reading the lateinit property earlier
        // throws UninitializedPropertyAccessException.
        httpClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
}
