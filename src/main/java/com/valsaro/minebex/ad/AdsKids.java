/*
 * Gson model of one child entry of an ad: img, target and title strings.
 */
package com.valsaro.minebex.ad;

import com.google.gson.annotations.SerializedName;

/**
 * 广告下的子项（ad_kids）
 */
public class AdsKids {
    @SerializedName("img")
    public String img;
    @SerializedName("target")
    public String target;
    @SerializedName("title")
    public String title;
}
