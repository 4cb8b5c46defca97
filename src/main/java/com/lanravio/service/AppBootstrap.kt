/*
 * When init runs, gathers the package name, version name, channel meta-data and device id into one
 * ReportConfig; reading config before init throws.
 */
package com.lanravio.service

import android.app.Application
import com.lanravio.common.utils.DeviceUtil
import com.lanravio.service.utils.analytics.ReportConfig

/** Collects the app-level reporting fields at start. */
object AppBootstrap {
    lateinit var config: ReportConfig
        private set

    fun init(app: Application) {
        config = ReportConfig(
            app.packageName,
            app.packageManager.getPackageInfo(app.packageName, 0).versionName,
            DeviceUtil.getMetaValue(app, "UMENG_CHANNEL"),
            DeviceUtil.getDeviceId(app)
        )
    }
}
