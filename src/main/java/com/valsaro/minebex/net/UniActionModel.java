/*
 * A response that carries a link the app opens as soon as it arrives.
 */
package com.valsaro.minebex.net;

import com.google.gson.annotations.SerializedName;

public class UniActionModel {

    @SerializedName(UniRouterHelper.ACTION_KEY)
    public String mUniRouterAction;
}
