/*
 * Gson model of an ad's title block: main title, subtitle and title colour, from their snake_case
 * JSON keys.
 */
package com.valsaro.minebex.ad;

import com.google.gson.annotations.SerializedName;

/**
 * 广告标题信息（title_info）
 */
public class AdTitleModel {
    @SerializedName("title")
    public String title;
    @SerializedName("sub_title")
    public String subTitle;
    @SerializedName("title_color")
    public String titleColor;
}
