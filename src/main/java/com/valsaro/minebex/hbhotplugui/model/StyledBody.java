/*
 * Gson model for a body string with its style, type and colors; unlike TextAttributes, the
 * background color comes from the JSON key bg_color.
 */
package com.valsaro.minebex.hbhotplugui.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * @describe 默认结构体
 */
public class StyledBody {

    @SerializedName("body")
    @Expose
    public String body;
    @SerializedName("style")
    @Expose
    public String style;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("color")
    @Expose
    public String color;
    @SerializedName("bg_color")
    @Expose
    public String bgColor;

}
