/*
 * Immutable: the name and the CouponInfo are fixed at construction, and the coupon is the sender's
 * own object, so its getters give what the backend sent.
 */
package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.CouponInfo;

/** The user chose a coupon on the coupon screen ("chooseCoupon"). */
public class ChooseCouponEvent {
    private final String event;
    private final CouponInfo couponInfo;

    public ChooseCouponEvent(String event, CouponInfo couponInfo) {
        this.event = event;
        this.couponInfo = couponInfo;
    }

    public String getEvent() {
        return event;
    }

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }
}
