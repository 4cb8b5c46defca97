package com.lanravio.service.data.bean.reponse;

/** One prize of the lottery wheel. */
public class Turntable {
    /** Coins won. */
    public int count;
}
