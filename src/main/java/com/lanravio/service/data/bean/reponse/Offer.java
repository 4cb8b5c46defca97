/*
 * One offer of a tab, read through getters; originalPrice is the only value that can change after
 * the offer is made. It is built in two ways: by JSON binding, which keeps vipDisCount's default
 * when the key is absent, and by the public constructor for offers made in code. An Offer travels
 * with its tab's list in ItemClickNewEvent, and OfferTab holds a list of them.
 */
package com.lanravio.service.data.bean.reponse;

/** One offer of a tab: what it gives (buy*), its price in coins or money, and its type, e.g. "iap_follow". */
public class Offer {
    private int buyCoin;
    private int buyFollow;
    private int buyLike;
    private int buyView;
    private int buyComment;
    /** Days a subscription runs; 0 for one-off offers. */
    private int cycle;
    /** Price in coins. */
    private int coin;
    /** Percent of the full price that is paid. */
    private int discount;
    /** Money price, e.g. "$4.99". */
    private String iap;
    private String offerId;
    private String offerIdForGP;
    private int postTotal;
    private String type;
    private long limitTime;
    private String originalPrice;
    private boolean free;
    private String platform;
    private String title;
    /** 100 means no VIP bonus. */
    private int vipDisCount = 100;
    private String oldPrice;

    /** For Gson, so that a missing vipDisCount reads 100. */
    private Offer() {
    }

    /**
     * Copies each argument into the field of the same name. Unlike binding, this sets no default,
     * so an offer made here without a VIP bonus must be given vipDisCount 100; a 0 would be kept
     * as given.
     */
    public Offer(int buyCoin, int buyFollow, int buyLike, int buyView, int buyComment, int cycle, int coin,
                 int discount, String iap, String offerId, String offerIdForGP, int postTotal, String type,
                 long limitTime, String originalPrice, boolean free, String platform, String title,
                 int vipDisCount, String oldPrice) {
        this.buyCoin = buyCoin;
        this.buyFollow = buyFollow;
        this.buyLike = buyLike;
        this.buyView = buyView;
        this.buyComment = buyComment;
        this.cycle = cycle;
        this.coin = coin;
        this.discount = discount;
        this.iap = iap;
        this.offerId = offerId;
        this.offerIdForGP = offerIdForGP;
        this.postTotal = postTotal;
        this.type = type;
        this.limitTime = limitTime;
        this.originalPrice = originalPrice;
        this.free = free;
        this.platform = platform;
        this.title = title;
        this.vipDisCount = vipDisCount;
        this.oldPrice = oldPrice;
    }

    public int getBuyCoin() {
        return buyCoin;
    }

    public int getBuyFollow() {
        return buyFollow;
    }

    public int getBuyLike() {
        return buyLike;
    }

    public int getBuyView() {
        return buyView;
    }

    public int getBuyComment() {
        return buyComment;
    }

    public int getCycle() {
        return cycle;
    }

    public int getCoin() {
        return coin;
    }

    /**
     * For example, 80 means 80 percent of the full price is paid, so a $5.00 offer costs $4.00;
     * 100 means no discount.
     */
    public int getDiscount() {
        return discount;
    }

    public String getIap() {
        return iap;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getOfferIdForGP() {
        return offerIdForGP;
    }

    public int getPostTotal() {
        return postTotal;
    }

    public String getType() {
        return type;
    }

    public long getLimitTime() {
        return limitTime;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    /**
     * This is the only setter, so the displayed full price can be replaced after loading while iap
     * keeps the backend's price.
     */
    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public boolean isFree() {
        return free;
    }

    public int getVipDisCount() {
        return vipDisCount;
    }

    public String getOldPrice() {
        return oldPrice;
    }
}
