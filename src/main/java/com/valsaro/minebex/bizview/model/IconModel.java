/*
 * The icon ad row of a biz list (type_icon_ad): its icon ads.
 */
package com.valsaro.minebex.bizview.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

public class IconModel extends MineBexBaseModel implements IBaseBizModel {

    @SerializedName("icons")
    public List<Ads> mIcons;
}
