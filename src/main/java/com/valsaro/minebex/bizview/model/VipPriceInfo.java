/*
 * The member price row of a product: its icon (image and size), the price in cents and the saving text.
 */
package com.valsaro.minebex.bizview.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class VipPriceInfo extends MineBexBaseModel {

    @SerializedName("icon")
    public Icon icon;

    @SerializedName("price")
    public int price;

    @SerializedName("cost_down")
    public String costDown;

    public static class Icon extends MineBexBaseModel {
        @SerializedName("img")
        public String img;

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;
    }
}
