/*
 * A corner badge image on a product or poster: its URL and design size, where it sits, its
 * spacing, and the time window (server seconds) in which it shows; icon_filter hides it.
 */
package com.valsaro.minebex.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IconPromotion extends MineBexBaseModel {

    @Expose
    @SerializedName("icon")
    public String mIcon;

    @Expose
    @SerializedName("icon_width")
    public int mIconWidth;

    @Expose
    @SerializedName("icon_height")
    public int mIconHeight;

    @Expose
    @SerializedName("position")
    public String mPosition;

    @Expose
    @SerializedName("gmt_begin")
    public long mGmtBegin;

    @Expose
    @SerializedName("gmt_end")
    public long mGmtEnd;

    @Expose
    @SerializedName("icon_filter")
    public boolean mIconFilter;

    @Expose
    @SerializedName("vertical_spacing")
    public int verticalSpacing;

    @Expose
    @SerializedName("horizontal_spacing")
    public int horizontalSpacing;
}
