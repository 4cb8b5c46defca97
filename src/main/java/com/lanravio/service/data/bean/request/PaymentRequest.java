/*
 * Built in two steps: a constructor fixes env and offerId, plus the order when the purchase pays
 * for one. Setters then add the Google Play data and signature once the purchase exists, and a
 * coupon id if one is used. Without an order or a coupon, those fields stay null.
 */
package com.lanravio.service.data.bean.request;

/** A Google Play purchase sent to the backend for verification. */
public class PaymentRequest {
    private final String env;
    private final String offerId;
    private BuyViewRequest order;
    private Integer couponId;
    private String data;
    private String signature;

    public PaymentRequest(String env, String offerId) {
        this.env = env;
        this.offerId = offerId;
    }

    /** A purchase that pays for an order. */
    public PaymentRequest(String env, String offerId, BuyViewRequest order) {
        this(env, offerId);
        this.order = order;
    }

    public void setCouponId(Integer couponId) {
        this.couponId = couponId;
    }

    /** The purchase's originalJson from Google Play. */
    public void setData(String data) {
        this.data = data;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
