/*
 * index is a public mutable field, and it is 0 unless set after construction.
 */
package com.lanravio.service.entity;

/** Asks the post page to show the offer tab where a coupon can be used. */
public class CouponUseEvent {
    public int index;
}
