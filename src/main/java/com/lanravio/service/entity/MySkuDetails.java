/*
 * A read-only store price; priceAmountMicros is the price times 1,000,000, for example 4990000 for
 * 4.99, and it may be null.
 */
package com.lanravio.service.entity;

/** A Google Play product's price as the store shows it. */
public class MySkuDetails {
    private String sku;
    private Long priceAmountMicros;

    public String getSku() {
        return sku;
    }

    public Long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
