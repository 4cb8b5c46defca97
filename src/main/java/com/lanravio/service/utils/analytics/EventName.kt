/*
 * Compile-time constants passed as the event argument of AnalyticsTracker.track, so Java callers
 * get the strings inlined and every sender spells an event the same way.
 */
package com.lanravio.service.utils.analytics

/** Names of the analytics events. */
object EventName {
    const val GOOGLE_ADS = "google_ads"
    const val GET_COIN_SUCCESS = "get_coin_success"
    const val GET_FREE = "get_free"
    const val BUY_SUCCESS = "buy_success"
    const val CALLBACK_START = "callback_start"
    const val CALLBACK_END = "callback_end"
    const val LOGIN_SUCCESS = "login_success"
    const val LOGIN_SUCCESS_OTHER = "login_success_other"
    const val LOGIN_FAIL = "login_fail"
    const val LOGIN_FAIL_OTHER = "login_fail_other"
    const val SHOW_NEW_USER_DIALOG = "show_new_user_dialog"
}
