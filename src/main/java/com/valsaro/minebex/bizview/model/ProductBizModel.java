/*
 * Regular product item for the feed: id, prices, stock, image, target link, badges, VIP price info
 * and click-event JSON. It supplies analytics ids to the base model through analyseId and
 * analyseIdTrackData, and builds a combined id from iid and track data.
 */
package com.valsaro.minebex.bizview.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.model2.IconPromotion;
import com.valsaro.minebex.model2.ProductSelfIcon;

import java.util.List;

/**
 * desc: 商品Item
 */
public class ProductBizModel extends MineBexBaseModel implements IBaseBizModel {

    @SerializedName("iid")
    public long iid;

    @SerializedName("title")
    public String title;

    @SerializedName("price")
    public int price;

    @SerializedName("origin_price")
    public int originPrice;

    @SerializedName("stock")
    public int stock;

    @SerializedName("product_img")
    public String productImg;

    @SerializedName("target")
    public String target;

    @SerializedName("sale_tip")
    public String saleTip;

    @SerializedName("product_self_icon")
    public ProductSelfIcon mProductSelfIcon;

    /**
     * Kept as a raw Gson JsonObject so any event payload shape passes through untouched.
     */
    @SerializedName("event_click")
    public JsonObject eventClick;

    @SerializedName("icon_promotions")
    public List<IconPromotion> iconPromotions;

    @SerializedName("vip_price_info")
    public VipPriceInfo vipPriceInfo;

    @SerializedName("item_track_data")
    public String itemTrackData = "";

    // 会员价 pre fix
    @SerializedName("captain_cms_prefix")
    public String mCmsPreFix;

    // 会员价，是VIP文本
    @SerializedName("captain_cms_desc")
    public String mCmsDesc;

    public boolean isVip() {
        // Both the prefix and the description must be non-empty; either one alone does not count
        // as VIP.
        return !TextUtils.isEmpty(mCmsPreFix) && !TextUtils.isEmpty(mCmsDesc);
    }

    @Override
    public String analyseId() {
        // String concatenation turns the long id into text, e.g. 123 becomes "123".
        return iid + "";
    }

    @Override
    public String analyseIdTrackData() {
        return itemTrackData;
    }

    public String getComposeId() {
        // Example: iid 123 with track data "abc" gives "123|abc"; with the default empty track
        // data it gives "123|".
        return iid + "|" + itemTrackData;
    }

}
