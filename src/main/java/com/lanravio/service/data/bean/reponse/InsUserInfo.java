/*
 * The Instagram profile that InstagramSession keeps as JSON under SP_INS_USER and parses back with
 * Gson on each read, so the snake-case field names must match that stored JSON. It has getters
 * only, and a missing count reads 0.
 */
package com.lanravio.service.data.bean.reponse;

/** The signed-in Instagram account. */
public class InsUserInfo {
    private String id;
    private String username;
    private String full_name;
    private String profile_pic_url;
    private int follower_count;
    private int following_count;
    private int media_count;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public int getMedia_count() {
        return media_count;
    }
}
