/*
 * A read-only card that SplashV2Activity stores in AppConfigHolder after getOrderCards; the list
 * it lands in decides how long the "showBuyMsg" loop runs. All five fields are text, timeAge
 * included.
 */
package com.lanravio.service.data.bean.reponse;

/** A recent order shown in the buy-message banner; actionUrl is "tik://popular?a=1&b=2" or "tik://coin_page". */
public class OrderCard {
    private String image;
    private String title;
    private String description;
    private String timeAge;
    private String actionUrl;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTimeAge() {
        return timeAge;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
