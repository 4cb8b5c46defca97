/*
 * Only a holder for Media, the post or account an order targets: a picture, the owner's id and
 * name, and counts kept as text. Media is filled through setters and travels as the target in
 * BuyViewRequest and BuySuccessEvent, and in the post list that Ins4Requests stores. Gson writes
 * its fields under their own names, so renaming a field changes the JSON stored under
 * SP_USER_VIDEOS.
 */
package com.lanravio.service.data.bean.reponse;

/** Posts of an account. */
public class FeedTask {
    /** One post (or the account itself): the address, cover picture and owner an order is for. */
    public static class Media {
        private String id;
        private String picture;
        private String user_id;
        private String user_name;
        private String followerCount;
        private String likeCount;

        public void setId(String id) {
            this.id = id;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setFollowerCount(String followerCount) {
            this.followerCount = followerCount;
        }

        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }
    }
}
