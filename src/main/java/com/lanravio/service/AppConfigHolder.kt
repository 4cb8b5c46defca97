package com.lanravio.service

import com.lanravio.service.data.bean.reponse.AppSettings

/** The settings the app holds in memory, shared by its screens. */
class AppConfigHolder private constructor() {
    var appSettings: AppSettings? = null

    companion object {
        val instance = AppConfigHolder()
    }
}
