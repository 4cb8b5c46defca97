/*
 * Public fields bound from a spin's answer; a missing index reads 0, which is the first prize.
 */
package com.lanravio.service.data.bean.reponse;

/** A spin's result: the prize's index (0-7) in the wheel's list and the coins won as text. */
public class TurnTableResult {
    public int index;
    public String description;
}
