package com.lanravio.service.data.bean.reponse;

import java.util.List;

/** The user's settings from the backend; the field names are the JSON keys. */
public class AppSettings {
    public User user;
    public boolean isFreeAdButtonInvisiable;
    public ReviewData reviewData;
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
        public String originalPrice = "";
        public String price = "";
    }
}
