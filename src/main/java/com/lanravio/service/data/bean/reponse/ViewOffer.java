/*
 * AppSettings.limitTimeViewOffer as public fields; offer_id and offerIdForGP name the offer at the
 * backend and in Google Play, and a missing time reads 0 hours.
 */
package com.lanravio.service.data.bean.reponse;

/** The limited view offer of the banner; the field names are the JSON keys. */
public class ViewOffer {
    public String offer_id;
    /** "iap" or "coin". */
    public String type;
    public String offerIdForGP;
    public String iap;
    public String originalPrice;
    public int follow;
    public int coins;
    /** Followers shown on the banner. */
    public int effect;
    public int discount;
    /** Hours the offer runs from the first showing. */
    public long time;
}
