/*
 * Single in-memory store, reached through instance, for the backend's AppSettings and for state
 * that screens pass to one another. The derived properties read appSettings and fall back to null,
 * 0, false or an empty LotteryOffer until settings load, so callers get defaults instead of a
 * crash. The fallback LotteryOffer is a new object on every read, so changes made to it are lost.
 * Nothing here is synchronized or persisted.
 */
package com.lanravio.service

import com.lanravio.service.data.bean.reponse.AppSettings
import com.lanravio.service.data.bean.reponse.BannerCfg
import com.lanravio.service.data.bean.reponse.LowLimitOffer
import com.lanravio.service.data.bean.reponse.OfferTab
import com.lanravio.service.data.bean.reponse.OrderCard
import com.lanravio.service.data.bean.reponse.TabInfos
import com.lanravio.service.data.bean.reponse.User
import com.lanravio.service.data.bean.reponse.ViewOffer
import com.lanravio.service.data.bean.request.PaymentRequest
import com.lanravio.service.entity.MySkuDetails
import com.lanravio.service.data.bean.reponse.ReviewData

/** The settings the app holds in memory, shared by its screens, and the screens' shared state. */
class AppConfigHolder private constructor() {
    var appSettings: AppSettings? = null

    /** The user of the last coin change; cleared on log out. */
    var user: User? = null

    /** The Google Play purchase waiting for the backend's verification. */
    var pendingPayment: PaymentRequest? = null

    /** Store prices of the offers' products, once the billing client has loaded them. */
    var skuDetails: List<MySkuDetails>? = null
    var currencySymbol = "$"

    var firstPurchase = true
    var balanceBeforeBuy = 0
    var statusBeforeBuy = 0

    /** Tab and sub-tab a big sale opens, and whether the tabs are to be reloaded for it. */
    var bigSalePending = false
    var tabIndex = 0
    var subTabIndex = 0
    var needRefresh = false

    /** The post page's tab last shown. */
    var lastTabIndex = 0

    /** Follower and like counts the account is known to have reached since its lookup. */
    var followers = 0
    var likes = 0

    /** Order cards of the buy-message banner, fetched on "getBuyMsg"; a shown card is removed. */
    var orderCards: MutableList<OrderCard>? = null

    /**
     * The user from the last coin change takes priority over the settings' user: if settings say
     * 100 coins and a purchase sets user with 80, the balance is 80 until clearUser.
     */
    val balance: Int
        get() = user?.coins ?: appSettings?.user?.coins ?: 0

    /** The user's level. */
    val status: Int
        get() = appSettings?.level ?: 0

    val accountUpdateDelay: Int
        get() = appSettings?.accountUpdateDelay ?: 0

    val banner: BannerCfg?
        get() = appSettings?.banner

    val tabInfos: TabInfos?
        get() = appSettings?.tabInfoBean

    val isKeepLastTab: Boolean
        get() = appSettings?.keepLastTab ?: false

    val viewOffer: ViewOffer?
        get() = appSettings?.limitTimeViewOffer

    val lowLimitOffer: LowLimitOffer?
        get() = appSettings?.lowLimitOffer

    val platform: String?
        get() = appSettings?.platform

    val offerTab: OfferTab?
        get() = appSettings?.offerTab

    val bigSaleIndex: Int
        get() = appSettings?.bigSaleIndex ?: 0

    val buyMsgDelay: Double
        get() = appSettings?.buyMsgDelay ?: 0.0

    val isEmailPrefillEnabled: Boolean
        get() = appSettings?.emailPrefill ?: false

    fun clearUser() {
        // Only user is cleared, so balance falls back to the coins in the settings.
        user = null
    }

    val reviewData: ReviewData?
        get() = appSettings?.reviewData

    /** The lottery offer of the settings; an empty offer while there is none. */
    val lotteryOffer: AppSettings.LotteryOffer
        get() = appSettings?.lotteryOffer ?: AppSettings.LotteryOffer()

    companion object {
        // Created once with the companion object; the private constructor keeps this the only
        // instance.
        val instance = AppConfigHolder()
    }
}
