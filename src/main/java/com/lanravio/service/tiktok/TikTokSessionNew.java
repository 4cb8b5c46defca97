/*
 * Keeps the logged-in TikTok account in SpUtils storage as Gson JSON. A stored profile means
 * logged in and an empty string means logged out; a second key records whether the profile came
 * from a real lookup. Each call reads or writes storage directly, so separate instances always
 * agree.
 */
package com.lanravio.service.tiktok;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanravio.common.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;

/** The TikTok account in use, kept in storage. */
public class TikTokSessionNew {
    /**
     * Holds the profile JSON; logout writes an empty string here.
     */
    private static final String KEY_USER_INFO = "SP_TIKTOK_USER_INFO";
    /**
     * True only for profiles that came from a real lookup.
     */
    private static final String KEY_LOGIN_NORMAL = "SP_TIKTOK_LOGIN_NORMAL";
    private final Context context;

    public TikTokSessionNew(Context context) {
        this.context = context;
    }

    public boolean isLogin() {
        return getUserInfo() != null;
    }

    /** The stored profile, or null when logged out. */
    public TikTokUserInfoNew.UserInfo getUserInfo() {
        String json = SpUtils.getString(context, KEY_USER_INFO, "");
        // An empty or missing value means logged out, so isLogin is false; anything else is parsed
        // as a profile.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, TikTokUserInfoNew.UserInfo.class);
    }

    /**
     * Stores the profile; isLoginNormal tells whether the lookup found it (false for a placeholder
     * profile), notify posts "updateTiktokInfo".
     */
    public void putTikTokUserInfo(TikTokUserInfoNew.UserInfo userInfo, boolean isLoginNormal, boolean notify) {
        // Overwrites any earlier profile; only one account is kept.
        SpUtils.putString(context, KEY_USER_INFO, new Gson().toJson(userInfo));
        putIsLoginNormal(isLoginNormal);
        if (notify) {
            EventBus.getDefault().post("updateTiktokInfo");
        }
    }

    public void putIsLoginNormal(boolean isLoginNormal) {
        SpUtils.put(context, KEY_LOGIN_NORMAL, isLoginNormal);
    }

    /**
     * Clears the profile and the normal-login flag together, so isLogin turns false.
     */
    public void logout() {
        SpUtils.putString(context, KEY_USER_INFO, "");
        putIsLoginNormal(false);
    }
}
