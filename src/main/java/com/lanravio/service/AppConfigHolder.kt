package com.lanravio.service

import com.lanravio.service.data.bean.reponse.AppSettings
import com.lanravio.service.data.bean.reponse.ReviewData

/** The settings the app holds in memory, shared by its screens. */
class AppConfigHolder private constructor() {
    var appSettings: AppSettings? = null

    val reviewData: ReviewData?
        get() = appSettings?.reviewData
    /** The lottery offer of the settings; an empty offer while there is none. */
    val lotteryOffer: AppSettings.LotteryOffer
        get() = appSettings?.lotteryOffer ?: AppSettings.LotteryOffer()

    companion object {
        val instance = AppConfigHolder()
    }
}
