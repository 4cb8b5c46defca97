package com.lanravio.service.data.bean.reponse;

/** The user's settings from the backend; the field names are the JSON keys. */
public class AppSettings {
    public User user;
    public boolean isFreeAdButtonInvisiable;
    public ReviewData reviewData;
}
