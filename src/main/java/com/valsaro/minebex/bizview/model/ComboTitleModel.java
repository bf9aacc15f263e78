/*
 * Title row data: text and/or an image with its pixel size, a baseline offset and corner badges,
 * plus a client-side gap flag.
 */
package com.valsaro.minebex.bizview.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.model2.IconPromotion;

import java.util.List;

public class ComboTitleModel extends MineBexBaseModel implements IBaseBizModel{

    @SerializedName("title")
    public String mTitle; // 标题

    @SerializedName("img")
    public String mImg; //图片

    @SerializedName("width")
    public int mWidth;  // imgurl的宽， 用于图片等比显示

    @SerializedName("height")
    public int mHeight; // img的高，用户图片等比显示

    @SerializedName("y_offset")
    public int yOffset; // 图片相对于文字baseline的偏移量

    @SerializedName("icon_promotions")
    public List<IconPromotion> mIconPromotions; // 标题的角标

    /**
     * Not mapped to any JSON key, so it keeps false unless code sets it.
     */
    public boolean isShowViewGap = false;  //是否显示商品间隔小灰线

    public boolean isValidity(){
        // A zero width or height blocks the row even when a title is present, because the image
        // ratio cannot be computed; otherwise at least one of title or image must be non-empty.
        if(mHeight == 0 || mWidth == 0){
            return false;
        }
        return (!TextUtils.isEmpty(mTitle) || !TextUtils.isEmpty(mImg));
    }
}
