/*
 * Gson model for an ad's recom block: a key, a title and image, and arrays of sub texts and sub
 * images.
 */
package com.valsaro.minebex.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecomInfo {
    @Expose
    @SerializedName("recom_key")
    public String recomKey;
    @Expose
    @SerializedName("sub_text")
    public String[] subText;
    @Expose
    @SerializedName("sub_img")
    public String[] subImg;
    @Expose
    public String img;
    @Expose
    public String title;
}
