/*
 * Binds the backend's settings answer into public fields with no logic, so readers take values
 * directly: the account, the post page's tabs and offers, the lottery wheel's coin and
 * store-bought spins with their prizes, and display options such as the banner, buy-message timing
 * and ad click mode. When the backend leaves a key out, an object field stays null, a number 0 and
 * a flag false, so each reader has to allow for that.
 */
package com.lanravio.service.data.bean.reponse;

import java.util.List;

/** The user's settings from the backend; the field names are the JSON keys. */
public class AppSettings {
    public User user;
    /**
     * The field name must stay exactly as it is, since it is the key read from the answer; a
     * renamed field would stay false.
     */
    public boolean isFreeAdButtonInvisiable;
    /** The post page's offer tabs. */
    public TabInfos tabInfoBean;
    public ViewOffer limitTimeViewOffer;
    /** Order categories; the first is used for follower orders. */
    public List<String> tags;
    public int level;
    public OfferTab offerTab;
    public LowLimitOffer lowLimitOffer;
    /** Seconds after a free claim until the account counts are updated. */
    public int accountUpdateDelay;
    public BannerCfg banner;
    /** Whether the post page reopens on the last tab shown rather than the default one. */
    public boolean keepLastTab;
    /** "TikTok", or "Instagram" for accounts that use an Instagram session instead of a TikTok login. */
    public String platform;
    /** Tab shown for a big sale. */
    public int bigSaleIndex;
    /** Seconds a buy-message card stays shown. */
    public double buyMsgDelay;
    /** Whether the bind-email dialog starts with the email bound last. */
    public boolean emailPrefill;
    public ReviewData reviewData;
    /** Which views of a native ad take clicks: "b", "bt", "bti" or "all". */
    public String adClickMode;
    /**
     * Snake-case because the name is the key.
     */
    public TurntableTask turntable_task;
    public LotteryOffer lotteryOffer;

    /** The lottery wheel: spins paid with coins and spins bought in the app store. */
    public static class TurntableTask {
        public Coin coin;
        public Iap iap;
    }

    public static class Coin {
        /** Coins one spin costs. */
        public int effect;
        /** The eight prizes, clockwise from the top-left cell. */
        public List<Turntable> turntable;
    }

    public static class Iap {
        public int minReward;
        /** The backend's offer id and the Google Play product id of a bought spin. */
        public String offerId;
        public String offerIdForGP;
        public String price;
        public List<Turntable> turntable;
    }

    /** The displayed price of a bought spin. */
    public static class LotteryOffer {
        public String originalPrice;
        public String price;
    }
}
