/*
 * Holds an avatar and a nick that cannot change once built. Builder sets either value in any
 * order, and build passes both to the constructor, leaving unset ones null.
 */
package com.valsaro.beifanli.mine.settings.model;

/**
 * 个人资料（头像、昵称）
 */
public class UserProfile {

    private String nick; // 昵称
    private String avatar; // 头像

    /**
     * The argument order is avatar first, then nick.
     */
    public UserProfile(String avatar, String nick) {
        this.avatar = avatar;
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * 个人资料构造器
     */
    public static class Builder {
        private String nick; // 昵称
        private String avatar; // 头像

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setNick(String nick) {
            this.nick = nick;
            return this;
        }

        public UserProfile build() {
            return new UserProfile(avatar, nick);
        }

    }
}
