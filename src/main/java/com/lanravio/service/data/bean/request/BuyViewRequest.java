/*
 * An immutable order body with no getters: it is built once, with media as the FeedTask.Media the
 * order is for, and travels as the order of a PaymentRequest. type, category and tag are kept
 * exactly as passed.
 */
package com.lanravio.service.data.bean.request;

import com.lanravio.service.data.bean.reponse.FeedTask;

/** The order a Google Play purchase pays for: the offer, the account or post it is for, and its category. */
public class BuyViewRequest {
    private final String offerId;
    private final String type;
    private final String category;
    private final FeedTask.Media media;
    private final String tag;

    public BuyViewRequest(String offerId, String type, String category, FeedTask.Media media, String tag) {
        this.offerId = offerId;
        this.type = type;
        this.category = category;
        this.media = media;
        this.tag = tag;
    }
}
