/*
 * The promotion strip under a product: background image and its width to height scale, price in cents,
 * title and selling text.
 */
package com.valsaro.minebex.bizview.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class BottomPromotionModel extends MineBexBaseModel {

    @SerializedName("bg_img")
    public String mBgImg;

    @SerializedName("scale")
    public float mScale;

    @SerializedName("price")
    public int mPrice;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("selling_desc")
    public String mSellingDesc;
}
