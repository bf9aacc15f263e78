/*
 * Response model with a success flag and message, both mapped from same-named JSON keys by Gson.
 */
package com.valsaro.beifanli.mine.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class InviteConfirm extends MineBexBaseModel {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

}
