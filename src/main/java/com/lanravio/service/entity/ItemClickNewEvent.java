/*
 * Public mutable fields; offerList is the sender's list itself, not a copy, so a change made
 * through either side shows in both.
 */
package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.Offer;

import java.util.List;

/** An offer of a tab was tapped; offerList is the tab's whole list. */
public class ItemClickNewEvent {
    public Offer orderItem;
    public List<Offer> offerList;

    public ItemClickNewEvent(Offer orderItem, List<Offer> offerList) {
        this.orderItem = orderItem;
        this.offerList = offerList;
    }
}
