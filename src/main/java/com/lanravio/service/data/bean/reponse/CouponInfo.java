/*
 * A coupon read from the backend, with getters only; its id is an Integer, the type
 * PaymentRequest.setCouponId takes. For example, a "pct" coupon of value 10 on a 500-follower
 * offer adds 50 followers.
 */
package com.lanravio.service.data.bean.reponse;

/** A coupon of the user: "pcs" adds value pieces, "pct" adds value percent, to an offer of offerType. */
public class CouponInfo {
    private Integer id;
    private String type;
    private int value;
    /** "like", "view", "coin" or "follow". */
    private String offerType;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public String getOfferType() {
        return offerType;
    }
}
