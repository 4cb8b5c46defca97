/*
 * The Gson shape of a profile lookup answer, with only the fields the app reads. UserInfo and its
 * nested User and Status are Serializable so TikTokAppNew can put the profile in an intent for
 * MyBackJobService, and TikTokSessionNew stores it as JSON. Field names match the JSON keys Gson
 * fills, so renaming a field breaks parsing.
 */
package com.lanravio.service.tiktok;

import java.io.Serializable;

/** A TikTok profile lookup's answer: {"userInfo": {"user": {...}, "stats": {...}}}. */
public class TikTokUserInfoNew {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** The account and its counts; kept in the TikTok session and handed to MyBackJobService. */
    public static class UserInfo implements Serializable {
        private User user;
        /**
         * Named stats to match the JSON key, though the type is Status.
         */
        private Status stats;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public Status getStats() {
            return stats;
        }

        public void setStats(Status stats) {
            this.stats = stats;
        }

        public static class User implements Serializable {
            /**
             * id becomes the media's user_id and uniqueId the name used in post links and item
             * list requests.
             */
            private String id;
            private String uniqueId;
            private String avatarMedium;
            /**
             * No setter; only Gson fills it, and TikTokAppNew refuses the login when it is true.
             */
            private boolean privateAccount;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUniqueId() {
                return uniqueId;
            }

            public void setUniqueId(String uniqueId) {
                this.uniqueId = uniqueId;
            }

            public String getAvatarMedium() {
                return avatarMedium;
            }

            public void setAvatarMedium(String avatarMedium) {
                this.avatarMedium = avatarMedium;
            }

            public boolean isPrivateAccount() {
                return privateAccount;
            }
        }

        /** The counts; those shown in text views are kept as text. */
        public static class Status implements Serializable {
            private int diggCount;
            private int heart;
            private int videoCount;
            private String followerCount;
            private String followingCount;
            private String heartCount;

            public void setDiggCount(int diggCount) {
                this.diggCount = diggCount;
            }

            public void setHeart(int heart) {
                this.heart = heart;
            }

            public void setVideoCount(int videoCount) {
                this.videoCount = videoCount;
            }

            public String getFollowerCount() {
                return followerCount;
            }

            public void setFollowerCount(String followerCount) {
                this.followerCount = followerCount;
            }

            public String getFollowingCount() {
                return followingCount;
            }

            public void setFollowingCount(String followingCount) {
                this.followingCount = followingCount;
            }

            public String getHeartCount() {
                return heartCount;
            }

            public void setHeartCount(String heartCount) {
                this.heartCount = heartCount;
            }
        }
    }
}
