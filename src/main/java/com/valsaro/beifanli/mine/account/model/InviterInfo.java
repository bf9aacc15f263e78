/*
 * Response model of "beifanli.offercode.inviter.get": the success flag and message, and in data
 * whether the user may register without an invite code and the recommended inviters to pick from.
 */
package com.valsaro.beifanli.mine.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

public class InviterInfo extends MineBexBaseModel {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public Data data;

    public static class Data extends MineBexBaseModel {
        @SerializedName("enableFreeRegist")
        public boolean enableFreeRegist;

        @SerializedName("recomInviterList")
        public List<RecomInviterBean> recomInviterList;
    }

    public static class RecomInviterBean extends MineBexBaseModel {
        @SerializedName("avatar")
        public String avatar;

        @SerializedName("offerCode")
        public String offerCode;

        @SerializedName("nick")
        public String nick;

        /**
         * Which recommended inviter is chosen on the invite page; set there, not by the server.
         */
        @SerializedName("checked")
        public boolean checked;
    }
}
