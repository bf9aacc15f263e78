/*
 * Describes the home page response as a tree of plain public fields. success and message sit at
 * the top, and HomeModelData holds paging state, two product lists, ads, the top bar, theme and
 * promotion blocks. The nested static classes have no behavior and can be created without an outer
 * instance. Several of them point outward: to HomeDataokeTabBean.DataBean for tabs, to
 * HomeSeckillBean for the flash-sale widget and to ProductDataokeBean for super-hot entries. Unset
 * ints read 0, unset booleans false, and unset objects and lists null, so every nested read needs
 * a null check.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.base.model.ProductDataokeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 大淘客首页返回bean
 * <p>
 * 首页接口返回所有业务字段
 */
@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class HomeDataokeModelBean extends MineBexBaseModel {

    public boolean success;
    public String message;
    public HomeModelData data;

    /**
     * 当前返回数据
     */
    public static class HomeModelData extends MineBexBaseModel {
        /**
         * Paging fields: page, pageSize, total and hasMore read 0 or false when absent, and
         * pageTrackData is carried as an opaque string.
         */
        public int page;
        public int pageSize;
        public boolean hasMore;
        public int total;
        public String pageTrackData;
        /**
         * Two separate product lists: home_products holds HomeDataokeProductBean entries and
         * itemList holds ProductBean entries; neither is filled from the other.
         */
        public List<HomeDataokeProductBean> home_products;
        public ArrayList<ProductBean> itemList;
        /**
         * 广告位
         */
        public AdInfo ad_info;
        /**
         * TopBarInfo is the nested class below, whose width and height are floats, not
         * HomeDataokeTabBean.TopBarInfoBean, whose sizes are ints.
         */
        public TopBarInfo top_bar_info;
        public RollStyle roll_style;


        /**
         * 首次打开app跳转路由
         */
        public String firstOpenAppJumpUrl;

        /**
         * 新人福利
         */
        public NewerWelfare rebateNewerWelfare;

        /**
         * 热销商品文案
         */
        public String hotSaleTitle;

        /**
         * 热销商品弹窗文案
         */
        public String freeOrderPopup;

        /**
         * 首页tab数据
         */
        public HomeDataokeTabBean.DataBean rebate_home_category;

        /**
         * 商品展示类型
         */
        public int itemShowType;

        public String hotItemTitle;

        /**
         * 拉新任务icon
         */
        public SuperHotTitle super_hot_title_img;

        /**
         * 超级补贴banner
         */
        public List<SuperHotList> super_hot_list;

        /**
         * 限时特卖悬浮窗
         */
        public HomeSeckillBean seckillInfo;

        /**
         * 活动主题背景
         */
        public ActivityThemeInfo theme_info;
    }

    /**
     * 首页从上往下下布局
     */
    public static class AdInfo extends MineBexBaseModel {

        /**
         * Banner广告,包括Native 广告
         */
        public ArrayList<BannerAds> banner_ad;

        /**
         * Icon广告
         */
        public ArrayList<HomeIconAds> icon_ad;

        /**
         * 浮层 widget
         */
        public ArrayList<Ads> float_ad;

        /**
         * Native广告，包括底部的热区
         */
        public HomeHotSpotAds activity_loop_hotspot_ads;

        /**
         * 奖励广告，找美女红包，找android面膜 等等广告
         */
        public ArrayList<AwardAd> award_ad;

        /**
         * 顶部活动入口
         */
        public ArrayList<Ads> activity_banner_ad;

        /**
         * 瀑布流广告
         */
        public ArrayList<Ads> hot_feed_ad;

        /**
         * 弹窗广告
         */
        public ArrayList<Ads> alert_ad;

        /**
         * 副活动入口
         */
        public ArrayList<Ads> vice_activity_banner_ad;

        /**
         * 分类坑位
         */
        public ArrayList<String> icon_category_list;

        /**
         * 瀑布流广告位
         */
        public ArrayList<BannerAds> water_fall_ad;
    }

    /**
     * 活动热区,底部
     */
    public static class HomeHotSpotAds extends MineBexBaseModel {
        /**
         * top_loop is a list that can hold several ads, while bottom_hotspot is a single ad.
         */
        public ArrayList<Ads> top_loop;
        public Ads bottom_hotspot;
    }

    /**
     * Banner广告,包括Native 广告
     */
    public static class BannerAds extends Ads {
        /**
         * Adds a color string and a separate int color to Ads. This class does not compute
         * themeIntColor from theme_color, so the two can differ unless the code that sets them
         * keeps them in step.
         */
        public String theme_color;
        public int themeIntColor;
    }

    /**
     * ICON广告
     */
    public static class HomeIconAds extends Ads {
    }

    /**
     * 奖励广告，找美女红包，找android面膜 等等广告
     */
    public static class AwardAd extends Ads {
        /**
         * Reward amount as an int; reads 0 when absent.
         */
        public int amount;
    }

    /**
     * 活动主体背景
     */
    public static class ActivityThemeInfo extends MineBexBaseModel {
        /**
         * Both fields use ItemThemeModel, which holds only a background_image string.
         */
        public ItemThemeModel top_theme_info;
        public ItemThemeModel cell_theme_info;
    }

    /**
     * 背景
     */
    public static class ItemThemeModel extends MineBexBaseModel {
        public String background_image;
    }

    /**
     * 顶部bar
     */
    public static class TopBarInfo extends MineBexBaseModel {
        /**
         * 搜索提示语
         */
        public String searchPlaceholder;

        /**
         * 顶部图片（全宽）
         */
        public String img;

        /**
         * 图片点击跳转
         */
        public String target;

        /**
         * 图片后台宽
         */
        public float width;

        /**
         * 图片后台高
         */
        public float height;

        /**
         * 搜索平台图标
         */
        public String platformSource;
    }

    // Text, image and color strings plus two int sizes. left_img_width and img_height read 0 when
    // absent, so any aspect ratio built from them needs a guard against division by zero.
    public static class SuperHotTitle extends MineBexBaseModel {
        /**
         * 拉新任务挂角图片地址
         */
        public String left_img;

        /**
         * 头像图片地址
         */
        public String right_img;

        /**
         * 金币提示语
         */
        public String info;

        /**
         * 购买数据
         */
        public String buyer;

        /**
         * 查看详情
         */
        public String more;

        /**
         * 查看详情按钮图片地址
         */
        public String arrow_img;

        /**
         * 详情跳转地址
         */
        public String more_url;

        /**
         * 字体颜色
         */
        public String text_color;

        public int left_img_width;

        /**
         * 标题图片高度
         */
        public int img_height;

        /**
         * 标题
         */
        public String title;
    }

    // One super-hot entry; product is a ProductDataokeBean here, while HomeModelBean.SuperHotList
    // uses ProductBean.
    public static class SuperHotList extends MineBexBaseModel {
        public String id;

        /**
         * 商品icon
         */
        public String icon;

        /**
         * 商品图标旁边商品描述文案
         */
        public String item_desc;

        /**
         * icon旁边查看人数
         */
        public String viewer;
        public ProductDataokeBean product;

        /**
         * 商品图标点击跳转
         */
        public String super_hot_target;
    }

    /**
     * 新人福利:弹窗
     */
    public static class NewerWelfare extends MineBexBaseModel {
        /**
         * type is a bare int; this class defines no named values for it.
         */
        public int type;
        public String target;
        public ImgInfo img;
    }

    /**
     * 图片比例信息
     */
    public static class ImgInfo extends MineBexBaseModel {
        /**
         * Image url with int width and height, both 0 when absent. For 750 by 300, height * 1f /
         * width gives 0.4; a width of 0 must be checked first.
         */
        public String url;
        public int width;
        public int height;
    }

    // Both colors are kept as unparsed strings.
    public static class RollStyle extends MineBexBaseModel {
        /**
         * 底色
         */
        public String base_color;
        /**
         * 色带
         */
        public String roll_color;
    }
}
