/*
 * Immutable: category and media are fixed at construction and refer to the objects the sender
 * passed.
 */
package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.FeedTask;

/** An order was placed for the account or post (media) in the category. */
public class BuySuccessEvent {
    private final String category;
    private final FeedTask.Media media;

    public BuySuccessEvent(String category, FeedTask.Media media) {
        this.category = category;
        this.media = media;
    }
}
