/*
 * Describes the product detail response: status fields and ProductDetailTemData. That object
 * gathers the product, its ad, bonus, settle, extra info, advantage, guide, collection, belt,
 * marquee buyers, and several activity and profit blocks. Almost every nested class is plain
 * public fields. The one piece of logic is ActivityDescAttribute, which keeps its two color
 * strings private and hands them out as parsed ints with a black fallback. Three activity types
 * reuse ActivityHint lists, and prices throughout are ints that read 0 when absent.
 */
package com.valsaro.beifanli.home.model;

import android.graphics.Color;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.base.model.ProductBelt;

import java.util.List;

public class ProductDetailTem extends MineBexBaseModel {

    public boolean success;
    public String message;
    public int code;
    public ProductDetailTemData data;


    public static class ProductDetailTemData extends MineBexBaseModel {
        /**
         * productInfo reuses the shared ProductBean; apart from Ads and ProductBelt, every type in
         * this block is defined in this file.
         */
        public ProductBean productInfo;
        public Ads itemDetailAd;
        public CashBonus cashBonus;
        public FastSettle fastSettle;
        public ExtInfoBean extInfo;
        public AdvantageBean advantageInfo;
        public GuideInfo guideInfo;
        public ProductCollectBean collectionInfo;
        public ProductBelt productBelt;
        public List<MarqueeBuyer> marqueeBuyerList;
        public ProfitPopoverInfo profitPopover;
        public String type;
        /**
         * realSeckillActivity and seckillActivity are separate classes; only RealSeckillActivity
         * carries a SeckillInfoBean with status and colors.
         */
        public RealSeckillActivity realSeckillActivity;

        /**
         * 品质优选信息
         */
        public SecKillActivityBean seckillActivity;

        /**
         * 收益模块
         */
        public ProfitInfoData profitInfo;

        public CashBackCardModel multipleCardInfo;

        /**
         * 新人免单
         */
        public NewerFreeActivityBean newerFreeActivity;

        /**
         *推广弹窗不可见时需要展示的推广文案
         */
        public PromotionInfo promotionInfo;

        /**
         * 商品状态
         */
        public ProductStatusBean productStatus;

        public String freeOrderGuidePicUrl;
    }

    /**
     * 商品状态【下架】
     */
    public static class ProductStatusBean extends MineBexBaseModel {
        public String desc;
        public String img;
    }

    /**
     * 推广信息
     */
    public static class PromotionInfo extends MineBexBaseModel {
        /**
         * 文案
         */
        public String title;

        /**
         * 跳转地址
         */
        public String target;
    }

    public static class SecKillActivityBean extends MineBexBaseModel {
        public String seckillTitle;

        public int itemPrice;

        public int itemDiscountPrice;

        public int gmtEnd;

        public String itemSaleDesc;

        public List<ActivityHint> activityArray;
    }

    public static class RealSeckillActivity extends MineBexBaseModel {
        public String activityImg;

        public int itemPrice;

        public int itemDiscountPrice;

        public String itemSaleDesc;

        public String priceHint;

        public String seckillTitle;

        public List<ActivityHint> activityArray;

        public SeckillInfoBean seckillInfo;
    }

    /**
     * seckillStatus is a bare int with no named statuses defined here, and seckillBackgroundColor
     * is an unparsed color string.
     */
    public static class SeckillInfoBean extends MineBexBaseModel {
        /**
         * 具体活动类型判断
         */
        public int seckillStatus;

        /**
         * 商品已卖完所需携带的跳转路由
         */
        public String soldOutTarget;

        /**
         * 秒杀活动暂停的提示文字
         */
        public String seckillHint;

        /**
         * 根据活动的不同，展示给用户的背景颜色
         */
        public String seckillBackgroundColor;
    }

    /**
     * Carries price and discountPrice as ints plus display strings; no field here computes the
     * saving between them.
     */
    public static class NewerFreeActivityBean extends MineBexBaseModel {

        public List<ActivityHint> activityArray;

        public String activityImg;

        /**
         * 商品原价
         */
        public int price;

        /**
         * 商品折扣价
         */
        public int discountPrice;

        /**
         * 顶部文案
         */
        public String purchaseTopText;

        /**
         * 附加文案
         */
        public String purchaseBottomText;

        public String priceHint;

        public String itemSaleDesc;
    }

    /**
     * Used by SecKillActivityBean, RealSeckillActivity and NewerFreeActivityBean as the element
     * type of their activityArray lists.
     */
    public static class ActivityHint extends MineBexBaseModel {
        public String desc;
        public String hint;
    }

    public static class ProfitPopoverInfo extends MineBexBaseModel {
        public String bubbleText;
        public String profitText;
    }

    public static class MarqueeBuyer extends MineBexBaseModel {
        public String nick;
        public String avatar;
        public String desc;
    }

    public static class ProductCollectBean extends MineBexBaseModel {
        public boolean showBtn;
        public boolean itemCollected;
    }

    public static class GuideInfo extends MineBexBaseModel {
        public String img;
    }

    public static class CashBonus extends MineBexBaseModel {
        public String title;
        public String content;
        public String target;
    }

    public static class FastSettle extends MineBexBaseModel {
        public String desc;
        public ImgBean img;
        public String target;
    }

    /**
     * Background and jump text colors stay unparsed strings here; activityDescAttribute is the
     * only part that parses its colors.
     */
    public static class ProfitInfoData extends MineBexBaseModel {

        public String backgroundColor;
        public IconInfo icon;

        /**
         * 收益文案
         */
        public String profitText;
        public String activityDesc;
        public String jumpTarget;

        /**
         * 新增从属于vip配置
         */
        public IconInfo brandNewIcon;
        public String jumpText;
        public String jumpTextColor;
        public String vipBg;
        public ActivityDescAttribute activityDescAttribute;
    }

    public static class IconInfo extends MineBexBaseModel {
        public String url;
        public int width;
        public int height;
    }

    /**
     * Holds prefix and suffix texts with their colors. The color strings are private, so callers
     * see them only through the parsing getters.
     */
    public static class ActivityDescAttribute extends MineBexBaseModel {
        public String prefixText;
        private String prefixTextColor;
        public String suffixText;
        private String suffixTextColor;

        /**
         * Parses prefixTextColor with Color.parseColor, which accepts forms such as "#RRGGBB",
         * "#AARRGGBB" or names like "red". Any value it rejects throws, is caught, and gives
         * Color.BLACK. For "#FF0000" the result is 0xFFFF0000, while "orange1" falls back to
         * black.
         */
        public int getPrefixTextColor() {
            try {
                return Color.parseColor(prefixTextColor);
            } catch (Exception e) {
                return Color.BLACK;
            }

        }

        /**
         * Same parsing and black fallback as getPrefixTextColor, applied to suffixTextColor. The
         * parse runs again on every call because no result is cached.
         */
        public int getSuffixTextColor() {
            try {
                return Color.parseColor(suffixTextColor);
            } catch (Exception e) {
                return Color.BLACK;
            }
        }
    }

    public static class ImgBean extends MineBexBaseModel {
        public String url;
        public int width;
        public int height;
    }

    /**
     * detailImgList is a list of plain strings. shopScoreList holds level, score, color and title
     * as strings, so a numeric score has to be parsed by the reader.
     */
    public static class ExtInfoBean extends MineBexBaseModel {
        public String recomText;
        public List<String> detailImgList;
        public List<ShopScoreBean> shopScoreList;
    }

    public static class ShopScoreBean extends MineBexBaseModel {
        public String level;
        public String score;
        public String color;
        public String title;
    }

    /**
     * A title and a target with a list of AdvantageItemBean, each holding a desc text and an img
     * string.
     */
    public static class AdvantageBean extends MineBexBaseModel {
        public String title;
        public String target;
        public List<AdvantageItemBean> array;
    }

    public static class AdvantageItemBean extends MineBexBaseModel {
        public String desc;
        public String img;
    }

    /**
     * 返多折卡片
     */
    public static class CashBackCardModel extends MineBexBaseModel {
        public String banner;
        public String target;
    }
}
