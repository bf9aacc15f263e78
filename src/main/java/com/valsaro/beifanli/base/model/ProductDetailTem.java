/*
 * Declares the shape of the item detail response: an envelope of code, success and message around
 * one ProductDetailTemData, which holds one field per page section. Each section is its own nested
 * class extending MineBexBaseModel. Small shapes are shared between sections, such as ActivityHint
 * for the hint lists of the three activity types. All fields are public, with no logic and no
 * initial values, so any field that is never set keeps Java's default of null, 0 or false.
 */
package com.valsaro.beifanli.base.model;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

public class ProductDetailTem extends MineBexBaseModel{

    /**
     * The payload; the three fields below are the same status envelope that ProductRidUrlResponse
     * uses.
     */
    public ProductDetailTemData data;
    public int code;
    public boolean success;
    public String message;


    /**
     * One field per detail section; type is a plain string, and itemDetailAd uses the Ads type
     * from outside this model package rather than a nested class.
     */
    public static class ProductDetailTemData extends MineBexBaseModel{
         public String type;
         public CashBonus cashBonus;
         public GuideInfo guideInfo;
         public ProductBean productInfo;
         public ProductBelt productBelt;
         public ProductStatusBean productStatus;
        public String freeOrderGuidePicUrl;
         public ProductCollectBean collectionInfo;
         public ExtInfoBean extInfo;
         public AdvantageBean advantageInfo;
         public FastSettle fastSettle;
         public ProfitInfoData profitInfo;
        public PromotionInfo promotionInfo;
        public NewerFreeActivityBean newerFreeActivity;
        public Ads itemDetailAd;
        public RealSeckillActivity realSeckillActivity;
        public SecKillActivityBean seckillActivity;
        public CashBackCardModel multipleCardInfo;
        public ProfitPopoverInfo profitPopover;
    }



    public static class ExtInfoBean extends MineBexBaseModel {
        public String recomText;
        /**
         * Each score row carries its level, score, title and color as strings, while detailImgList
         * is a plain list of image strings.
         */
        public List<ShopScoreBean> shopScoreList;
        public List<String> detailImgList;
    }
    public static class GuideInfo extends MineBexBaseModel{
        public String img;
    }

    public static class ShopScoreBean extends MineBexBaseModel {
        public String level;
        public String score;
        public String title;
        public String color;
    }

    public static class ProductStatusBean extends MineBexBaseModel{
        public String desc;
        public String img;
    }
    public static class FastSettle extends MineBexBaseModel {

        public String desc;
        public String target;
        /**
         * FastSettle pairs its desc and target strings with an ImgBean, whose width and height are
         * ints next to the url string.
         */
        public ImgBean img;
    }

    /**
     * ImgBean and IconInfo have the same three fields but are separate types, so FastSettle and
     * ProfitInfoData cannot hold the same image object.
     */
    public static class ImgBean extends MineBexBaseModel{
        public String url;
        public int width;
        public int height;
    }

    public static class ProductCollectBean extends MineBexBaseModel{
        public boolean showBtn;
        public boolean itemCollected;
    }

    public static class AdvantageBean extends MineBexBaseModel {
        public String target;
        public String title;
        /**
         * The list is named array and holds AdvantageItemBean entries, each with a desc and an img
         * string.
         */
        public List<AdvantageItemBean> array;

    }

    public static class AdvantageItemBean extends MineBexBaseModel {
        public String desc;
        public String img;
    }

    public static class CashBonus extends MineBexBaseModel {
        public String target;
        public String title;
        public String content;
    }

    public static class ProfitInfoData extends MineBexBaseModel {
        public String backgroundColor;
        public String arrowImage;
        public String jumpTarget;
        public String jumpText;
        public String jumpTextColor;
        public String profitText;
        public IconInfo icon;
        public String activityDesc;

    }
    public static class PromotionInfo extends MineBexBaseModel {
        public String title;
        public String target;
    }
    public static class IconInfo extends MineBexBaseModel {
        public String url;
        public int width;
        public int height;
    }

    /**
     * SecKillActivityBean and RealSeckillActivity share their first five fields but are unrelated
     * types; this one adds only the int gmtEnd, while the other adds activityImg, seckillInfo and
     * priceHint.
     */
    public static class SecKillActivityBean extends MineBexBaseModel{
        public int itemPrice;
        public int itemDiscountPrice;
        public String itemSaleDesc;
        public String seckillTitle;
        public List<ActivityHint> activityArray;

        public int gmtEnd;

    }
    public static class RealSeckillActivity extends MineBexBaseModel{
        public int itemPrice;
        public int itemDiscountPrice;
        public String itemSaleDesc;
        public String seckillTitle;
        public List<ActivityHint> activityArray;

        public String activityImg;
        /**
         * Status details live in a separate SeckillInfoBean, where seckillStatus is an int and the
         * hint, background color and sold-out target are strings.
         */
        public SeckillInfoBean seckillInfo;
        public String priceHint;
    }

    public static class SeckillInfoBean extends MineBexBaseModel{
        public int seckillStatus;
        public String seckillHint;
        public String seckillBackgroundColor;
        public String soldOutTarget;
    }

    /**
     * Unlike the seckill beans, its prices are named price and discountPrice rather than itemPrice
     * and itemDiscountPrice, though they are ints there as well.
     */
    public static class NewerFreeActivityBean extends MineBexBaseModel{

        public int price;
        public String purchaseTopText;
        public String purchaseBottomText;
        public String priceHint;

        public int discountPrice;

        public String itemSaleDesc;

        public String activityImg;
        public List<ActivityHint> activityArray;

    }
    /**
     * Shared by SecKillActivityBean, RealSeckillActivity and NewerFreeActivityBean as the element
     * type of their activityArray lists.
     */
    public static class ActivityHint extends MineBexBaseModel{
        public String hint;
        public String desc;
    }
    public static class CashBackCardModel extends MineBexBaseModel{
        public String banner;
        public String target;

    }
    public static class ProfitPopoverInfo extends MineBexBaseModel{
        public String profitText;
        public String bubbleText;
    }

}
