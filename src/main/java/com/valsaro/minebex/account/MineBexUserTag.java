/*
 * The user's tag from the user tag API, which the ads requests send along.
 */
package com.valsaro.minebex.account;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class MineBexUserTag extends MineBexBaseModel {

    @SerializedName("user_tag")
    public int mUserTag;
}
