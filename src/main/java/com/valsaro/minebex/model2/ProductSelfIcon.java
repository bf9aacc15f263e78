/*
 * The product's own icon drawn at the start of its title, with its design size.
 */
package com.valsaro.minebex.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductSelfIcon extends MineBexBaseModel {

    @Expose
    @SerializedName("icon")
    public String mIcon;

    @Expose
    @SerializedName("icon_width")
    public int mIconWidth;

    @Expose
    @SerializedName("icon_height")
    public int mIconHeight;
}
