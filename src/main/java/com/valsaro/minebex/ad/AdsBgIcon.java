/*
 * Gson model of an ad's background image: the img string plus integer width and height.
 */
package com.valsaro.minebex.ad;

import com.google.gson.annotations.SerializedName;

/**
 * 广告背景图（bg_icon）
 */
public class AdsBgIcon {
    @SerializedName("img")
    public String img;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
}
