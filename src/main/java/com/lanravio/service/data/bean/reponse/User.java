/*
 * AppSettings.user: the coin balance and the is_new flag, read directly as public fields.
 */
package com.lanravio.service.data.bean.reponse;

public class User {
    public int coins;
    public boolean is_new;
}
