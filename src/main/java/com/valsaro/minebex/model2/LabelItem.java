/*
 * A label image shown before a title, with its design size.
 */
package com.valsaro.minebex.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LabelItem extends MineBexBaseModel {

    @Expose
    @SerializedName("img")
    public String mImg;

    @Expose
    @SerializedName("width")
    public int mWidth;

    @Expose
    @SerializedName("height")
    public int mHeight;
}
