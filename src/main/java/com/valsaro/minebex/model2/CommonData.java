/*
 * The plain answer of an API call that returns no data of its own: whether it succeeded and the
 * message to show.
 */
package com.valsaro.minebex.model2;

import com.google.gson.annotations.SerializedName;

public class CommonData extends MineBexBaseModel {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;
}
