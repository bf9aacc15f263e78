/*
 * Full-width image banner: image URL, its pixel size for aspect-ratio sizing, and the link target
 * opened on tap.
 */
package com.valsaro.minebex.bizview.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class ImageBannerModel extends MineBexBaseModel implements IBaseBizModel {

    @SerializedName("img")
    public String mImg;

    @SerializedName("width")
    public int mWidth;

    @SerializedName("height")
    public int mHeight;

    @SerializedName("target")
    public String mTarget;
}
