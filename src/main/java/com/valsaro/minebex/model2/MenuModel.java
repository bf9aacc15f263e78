/*
 * A dialog button: its target is an Ads JSON that the ads handler chain opens; empty closes.
 */
package com.valsaro.minebex.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MenuModel extends MineBexBaseModel {

    @Expose
    @SerializedName("target")
    public String mTarget;
}
