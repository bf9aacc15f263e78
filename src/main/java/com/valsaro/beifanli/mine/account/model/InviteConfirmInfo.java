/*
 * Response model of "beifanli.offercode.info.get": the inviter that an offer code belongs to, shown
 * in the confirm dialog before the code is bound.
 */
package com.valsaro.beifanli.mine.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class InviteConfirmInfo extends MineBexBaseModel {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public Data data;

    public static class Data extends MineBexBaseModel {
        @SerializedName("avatar")
        public String avatar;

        @SerializedName("name")
        public String name;

        @SerializedName("offerCode")
        public String offerCode;
    }
}
