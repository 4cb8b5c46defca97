/*
 * The low-price offer of AppSettings.lowLimitOffer: the buy* fields say what it gives, iap and the
 * price fields what it costs, and offerId and offerIdForGP name it at the backend and in Google
 * Play. Only originalPrice, oldPrice and buyFollow have setters, so these are the only values the
 * app can change after loading.
 */
package com.lanravio.service.data.bean.reponse;

/** The low-price offer shown in a dialog after enough tasks; description holds two %s: count, then price. */
public class LowLimitOffer {
    private String title;
    /**
     * For example, formatting "Get %s followers for %s" with 500 and "$0.99" gives "Get 500
     * followers for $0.99"; a description with more than two %s throws when it is formatted with
     * two values.
     */
    private String description;
    private int discount;
    private String iap;
    private String originalPrice;
    private String oldPrice;
    private String offerId;
    private String offerIdForGP;
    private String type;
    private int buyFollow;
    private int buyLike;
    private int buyView;
    private int buyCoin;
    private int buyComment;
    private int postTotal;
    /** Time the offer runs, in ms. */
    private long limitTime;
    /** Tasks to finish before the dialog shows. */
    private int taskCount;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getDiscount() {
        return discount;
    }

    public String getIap() {
        return iap;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getOfferIdForGP() {
        return offerIdForGP;
    }

    public String getType() {
        return type;
    }

    public int getBuyFollow() {
        return buyFollow;
    }

    public void setBuyFollow(int buyFollow) {
        this.buyFollow = buyFollow;
    }

    public int getBuyLike() {
        return buyLike;
    }

    public int getBuyView() {
        return buyView;
    }

    public int getBuyCoin() {
        return buyCoin;
    }

    public int getBuyComment() {
        return buyComment;
    }

    public int getPostTotal() {
        return postTotal;
    }

    public long getLimitTime() {
        return limitTime;
    }

    public int getTaskCount() {
        return taskCount;
    }
}
