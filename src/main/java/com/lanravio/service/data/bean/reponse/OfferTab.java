/*
 * Wraps AppSettings.offerTab's offer list; getLimitTimeOfferList returns null when the backend
 * sends none.
 */
package com.lanravio.service.data.bean.reponse;

import java.util.List;

/** The limited-time offers of the settings. */
public class OfferTab {
    private List<Offer> limitTimeOfferList;

    public List<Offer> getLimitTimeOfferList() {
        return limitTimeOfferList;
    }
}
