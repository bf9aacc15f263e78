/*
 * Poster-style product card for the two-column layout, holding price, stock, timing, country,
 * group-buy avatars and tag data. Most fields carry @Expose; a Gson instance built with
 * excludeFieldsWithoutExposeAnnotation skips the rest (avatars, promotionTagData, titleTags,
 * couponTagData) on both read and write. The two nested classes describe one promotion tag and the
 * coupon tag list entries.
 */
package com.valsaro.minebex.bizview.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.model2.IconPromotion;

import java.util.List;

/**
 * desc: 双列组件海报商品
 */
public class PosterModel extends MineBexBaseModel implements IBaseBizModel {

    /**
     * Prices are plain ints; this class does not scale or format them.
     */
    @SerializedName("ori_price")
    @Expose
    public int oriPrice;

    @SerializedName("group_price")
    @Expose
    public int groupPrice;

    @SerializedName("iid")
    @Expose
    public int iid;

    @SerializedName("stock")
    @Expose
    public int stock;

    @SerializedName("product_id")
    @Expose
    public int productId;

    @SerializedName("um_mult_promotion_txt")
    @Expose
    public String promotionTxt;

    @SerializedName("join_num")
    @Expose
    public int joinNum;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("img")
    @Expose
    public String bannerImg;

    /**
     * Begin and end times are kept as raw longs; their unit is set by the server data.
     */
    @SerializedName("gmt_begin")
    @Expose
    public long beginTime;

    @SerializedName("gmt_end")
    @Expose
    public long endTime;

    @SerializedName("target")
    @Expose
    public String target;

    @SerializedName("icon_promotions")
    @Expose
    public List<IconPromotion> iconPromotions;

    @SerializedName("country_name")
    @Expose
    public String countryName;

    @SerializedName("country_circle_icon")
    @Expose
    public String countryIcon;

    @SerializedName("privilege")
    @Expose
    public int privilege;

    @SerializedName("event_id")
    @Expose
    public int eventId;

    @SerializedName("group_avatars")
    public List<String> avatars;

    @SerializedName("ext")
    @Expose
    public String extInfo;

    @SerializedName("item_track_data")
    @Expose
    public String itemTrackData = "default";

    @SerializedName("buying_info")
    @Expose
    public String buyingInfo;

    @SerializedName("promotion_tag")
    public PromotionTagData promotionTagData;

    @SerializedName("title_tags")
    public List<String> titleTags;

    @SerializedName("coupon_tags")
    public List<CouponTagData> couponTagData;

    /**
     * desc: 补充说明
     */
    public static class PromotionTagData extends MineBexBaseModel {
        /**
         * Short tag text paired with a longer description.
         */
        @SerializedName("tag")
        public String tag;
        @SerializedName("promotion_desc")
        public String desc;
    }


    /**
     * desc: 优惠券标签
     */
    public static class CouponTagData extends MineBexBaseModel {
        @SerializedName("tag")
        public String tag;

        /**
         * Coupon tag text drawn over the image at bgImg.
         */
        @SerializedName("bg_img")
        public String bgImg;
    }
}
