/*
 * Where and how the IM client logs in: the chat server addresses (one is picked at random), the
 * port, and the login token.
 */
package com.valsaro.minebex.im.immodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

public class IMIpToken extends MineBexBaseModel {

    @Expose
    @SerializedName("ips")
    public List<String> mImIps;

    @Expose
    @SerializedName("port")
    public int mPort;

    @Expose
    @SerializedName("token")
    public Token mToken;

    @Expose
    @SerializedName("shield_users")
    public List<IMShieldUser> mShieldUsers;

    public static class Token extends MineBexBaseModel {
        @Expose
        @SerializedName("token")
        public String mToken;
    }
}
