/*
 * Public fields bound from JSON; either one reads null when its key is absent.
 */
package com.lanravio.service.data.bean.reponse;

/** The user's lottery state: type "iap" or "coin", state "on" when a spin is waiting. */
public class TurnTableState {
    public String type;
    public String state;
}
