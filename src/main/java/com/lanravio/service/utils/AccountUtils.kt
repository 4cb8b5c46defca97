package com.lanravio.service.utils

import com.lanravio.service.AppConfigHolder

/** The account mode the settings give. */
object AccountUtils {
    /** Orders need no TikTok login: the account comes from an Instagram session or a typed user name. */
    fun isNoLoginMode(): Boolean = "Instagram" == AppConfigHolder.instance.platform
}
