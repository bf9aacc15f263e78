/*
 * Deserialized item whose type string decides which one of the typed payload fields a holder
 * reads: BizViewHelper maps the type to a view type, and the matching field carries the data.
 * Alongside the payload it keeps a per-item map of analytics values that callers fill through
 * putAnalyseInfo and read back through getAnalyseData.
 */
package com.valsaro.minebex.bizview.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.HashMap;
import java.util.List;

/**
 * 装修组件： 带类型的Item
 */

public class BizModel extends MineBexBaseModel implements IBaseBizModel {

    @SerializedName("type")
    public String type;

    @SerializedName("type_poster")
    public PosterModel posterModel;

    @SerializedName("type_title")
    public ComboTitleModel titleModel;

    @SerializedName("type_hotspot_ad")
    public List<Ads> hotspotAds;

    @SerializedName("type_three_block_ad")
    public List<Ads> threeBlockAds;

    @SerializedName("type_icon_ad")
    public IconModel iconModel;

    @SerializedName("type_img_banner")
    public ImageBannerModel imageBannerModel;

    @SerializedName("type_bundle_line")
    public LineModel lineModel;

    @SerializedName("type_autumn")
    public AutumnItemModel autumnModel;

    public HashMap<String, Object> getAnalyseData() {
        // Returns the live map, not a copy, so changes made by the caller show up here.
        return mMap;
    }

    private HashMap<String, Object> mMap = new HashMap<>();

    public void putAnalyseInfo(String key, Object value) {
        // Drops an empty key, a null value, or a value whose toString is empty, so the map only
        // ever holds printable entries.
        if (TextUtils.isEmpty(key) || value == null || TextUtils.isEmpty(value.toString())) {
            return;
        }
        mMap.put(key, value);
    }

}
