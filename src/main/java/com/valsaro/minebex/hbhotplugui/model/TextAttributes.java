/*
 * Gson model for one styled text fragment, reading text, style, type, bgColor and color from JSON
 * keys of the same names. When Gson is set to require @Expose, only these annotated fields take
 * part.
 */
package com.valsaro.minebex.hbhotplugui.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TextAttributes {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PRE = "pre";
    public static final String TYPE_INVALID = "invalid";
    public static final String DEFAULT_COLOR = "#32bc6f";

    @SerializedName("text")
    @Expose
    public String text;
    @SerializedName("style")
    @Expose
    public String style;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("bgColor")
    @Expose
    public String bgColor;
    @SerializedName("color")
    @Expose
    public String color;
}
