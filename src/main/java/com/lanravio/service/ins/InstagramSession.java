/*
 * Reads the signed-in Instagram account from SpUtils storage on every call. Nothing is cached, so
 * each getter parses the stored profile JSON again and sees a clear at once. Both keys use an
 * empty string for no account, which every reader checks with TextUtils.isEmpty.
 */
package com.lanravio.service.ins;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.data.bean.reponse.InsUserInfo;

/** The Instagram account signed in on the Instagram login screen: its access cookie and profile, in storage. */
public class InstagramSession {
    private static final String KEY_COOKIE = "SP_INS_COOKIE";
    private static final String KEY_USER = "SP_INS_USER";
    private final Context context;

    public InstagramSession(Context context) {
        this.context = context;
    }

    /** Signs the Instagram account out. */
    public static void clear(Context context) {
        // Empty strings are written rather than removing the keys, since every reader treats empty
        // as signed out.
        SpUtils.putString(context, KEY_COOKIE, "");
        SpUtils.putString(context, KEY_USER, "");
    }

    public boolean hasAccessCookie() {
        // True only says a cookie is stored; the profile key may still be empty, so the getters
        // can return null.
        return !TextUtils.isEmpty(SpUtils.getString(context, KEY_COOKIE, ""));
    }

    /** The signed-in profile, or null. */
    public InsUserInfo getCurrentInsUser() {
        String json = SpUtils.getString(context, KEY_USER, "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, InsUserInfo.class);
    }

    public String getCurrentInsId() {
        InsUserInfo user = getCurrentInsUser();
        return user == null ? null : user.getId();
    }

    public String getCurrentInsUserName() {
        InsUserInfo user = getCurrentInsUser();
        return user == null ? null : user.getUsername();
    }

    /** The account's full name, else its user name. */
    public String getCurrentInsName() {
        InsUserInfo user = getCurrentInsUser();
        if (user == null) {
            return null;
        }
        // TextUtils.isEmpty also covers null, so a full_name that is "" or missing, with username
        // "abc", gives "abc".
        return TextUtils.isEmpty(user.getFull_name()) ? user.getUsername() : user.getFull_name();
    }

    public String getCurrentInsUserIcon() {
        InsUserInfo user = getCurrentInsUser();
        return user == null ? null : user.getProfile_pic_url();
    }
}
