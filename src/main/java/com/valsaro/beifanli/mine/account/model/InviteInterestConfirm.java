/*
 * Response model of the invite-interest binding request: a success flag and a message.
 */
package com.valsaro.beifanli.mine.account.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class InviteInterestConfirm extends MineBexBaseModel {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;
}
