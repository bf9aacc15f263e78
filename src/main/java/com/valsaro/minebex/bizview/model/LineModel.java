/*
 * Divider row: a background color string and a height, both read from JSON.
 */
package com.valsaro.minebex.bizview.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class LineModel extends MineBexBaseModel implements IBaseBizModel {

    @SerializedName("bg_color")
    @Expose
    public String bgColor;

    @SerializedName("height")
    @Expose
    public int height;
}
