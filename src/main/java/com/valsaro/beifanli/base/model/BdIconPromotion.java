/*
 * Extends IconPromotion with four integer border values and a target string, each mapped from a
 * snake_case JSON key; any border missing from the JSON keeps its default of 0.
 */
package com.valsaro.beifanli.base.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.IconPromotion;

public class BdIconPromotion extends IconPromotion {
    //上下左右边框
    @Expose
    @SerializedName("top_border")
    public int topBorder;
    @Expose
    @SerializedName("bottom_border")
    public int bottomBorder;
    @Expose
    @SerializedName("left_border")
    public int leftBorder;
    @Expose
    @SerializedName("right_border")
    public int rightBorder;
    @Expose
    @SerializedName("target")
    public String target;
}
