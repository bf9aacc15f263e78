/*
 * Login response parsed from JSON: a success flag, a message, and Data holding the session, uid
 * and account flags. loginType and token carry no SerializedName annotation; LoginManager's
 * listeners set them after parsing.
 */
package com.valsaro.beifanli.mine.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 用户登录
 */
public class UserLoginResponse extends MineBexBaseModel {

    /**
     * 登录方式：手机号登录
     */
    public static final int LOGIN_TYPE_PHONE = 1;

    /**
     * 微信授权登录
     */
    public static final int LOGIN_TYPE_WECHAT = 2;

    /**
     * Phone login tied to a third-party token; login() builds it with withThirdPartyPhoneLogin.
     */
    public static final int LOGIN_TYPE_BIND = 3;

    /**
     * SMS login, built by withSmsLogin in login().
     */
    public static final int LOGIN_TYPE_BEIDIAN = 4;

    /**
     * 移动端联通认证登录
     */
    public static final int LOGIN_TYPE_GEYAN_PHONE = 5;

    /**
     * 移动端联通认证登录，需要绑定手机号
     */
    public static final int LOGIN_TYPE_GEYAN_BIND = 6;

    /**
     * 是否成功
     */
    @SerializedName("success")
    public boolean success;

    /**
     * 登录结果描述
     */
    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public Data data;

    /**
     * 记录登录方式
     */
    public int loginType;

    /**
     * 记录微信授权码
     */
    public String token;

    /**
     * processLoginSuccess needs a non-empty session, and codeFilled decides between the
     * invite-code page and saving the login state.
     */
    public static class Data extends MineBexBaseModel{

        @SerializedName("openId")
        public String openId;

        /**
         * 登录会话，业务层需保存
         */
        @SerializedName("session")
        public String session;

        /**
         * 用户 ID
         */
        @SerializedName("uid")
        public String uid;

        /**
         * false：需要填写邀请码
         */
        @SerializedName("codeFilled")
        public boolean codeFilled;

        @SerializedName("interestTarget")
        public String interestTarget;

        @SerializedName("needBeidianAuth")
        public boolean needBeidianAuth;

        @SerializedName("phoneBinded")
        public boolean phoneBinded;
    }
}
