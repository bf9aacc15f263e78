/*
 * Describes the home page response as nested plain-field objects. success and message sit at the
 * top, and HomeModelData holds paging state, the ProductBean item list, ads, the top bar, theme,
 * welfare popup, flash-sale and super-hot blocks. The nested classes are static, carry no behavior
 * and are filled field by field, so unset ints read 0, booleans false and references null.
 * HotTitleImg is also used by HomeHotportTitleBean, and seckillInfo points to HomeSeckillBean, so
 * changes to those classes reach this tree.
 */
package com.valsaro.beifanli.home.model;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.model.ProductBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页返回bean
 * <p>
 * 首页接口返回所有业务字段
 */
public class HomeModelBean extends MineBexBaseModel {

    public boolean success;
    public String message;
    public HomeModelData data;

    /**
     * 当前返回数据
     */
    public static class HomeModelData extends MineBexBaseModel {
        /**
         * Paging fields read 0 or false when absent; pageTrackData is an opaque string.
         */
        public int page;
        public int pageSize;
        public boolean hasMore;
        public int total;
        public String pageTrackData;
        /**
         * The only product list in this response. It is declared as ArrayList rather than List, so
         * add works on it without a cast.
         */
        public ArrayList<ProductBean> itemList;
        /**
         * 广告位
         */
        public AdInfo adInfo;
        /**
         * TopBarInfo's width and height are floats, unlike the int sizes in HotTitleImg and
         * ImgInfo; mixing them in arithmetic promotes the result to float.
         */
        public TopBarInfo topBarInfo;
        public RollStyle rollStyle;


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
         * 商品展示类型
         */
        public int itemShowType;

        /**
         * 热销title图
         */
        public HotTitleImg hotTitleImg;

        public String hotItemTitle;

        /**
         * 拉新任务icon
         */
        public SuperHotTitle superHotTitleImg;

        /**
         * 超级补贴banner
         */
        public List<SuperHotList> superHotList;
        /**
         * 限时特卖悬浮窗
         */
        public HomeSeckillBean seckillInfo;

        /**
         * 活动主题背景
         */
        public ActivityThemeInfo themeInfo;
    }

    /**
     * 首页从上往下下布局
     */
    public static class AdInfo extends MineBexBaseModel {

        /**
         * Banner广告,包括Native 广告
         */
        public ArrayList<BannerAds> bannerAd;

        /**
         * Icon广告
         */
        public ArrayList<HomeIconAds> iconAd;

        /**
         * 瀑布流广告
         */
        public ArrayList<Ads> hotFeedAd;

        /**
         * 浮层 widget
         */
        public ArrayList<Ads> floatAd;

        /**
         * 奖励广告，找美女红包，找android面膜 等等广告
         */
        public ArrayList<AwardAd> awardAd;

        /**
         * 弹窗广告
         */
        public ArrayList<Ads> alertAd;

        /**
         * 顶部活动入口
         */
        public ArrayList<Ads> activityBannerAd;

        /**
         * 副活动入口
         */
        public ArrayList<Ads> viceActivityBannerAd;
    }

    /**
     * Banner广告,包括Native 广告
     */
    public static class BannerAds extends Ads {
        /**
         * The themeColor string and the themeIntColor int sit side by side. This class never
         * converts one into the other, so they agree only if the code that fills them keeps them
         * in step.
         */
        public String themeColor;
        public int themeIntColor;
    }

    /**
     * ICON广告
     */
    public static class HomeIconAds extends Ads {
        /**
         * Only the icon ad adds a titleColor string on top of Ads.
         */
        public String titleColor;
    }

    /**
     * 奖励广告，找美女红包，找android面膜 等等广告
     */
    public static class AwardAd extends Ads {
        /**
         * Reward amount as an int; 0 when absent.
         */
        public int amount;
    }

    /**
     * 活动主体背景
     */
    public static class ActivityThemeInfo extends MineBexBaseModel {
        /**
         * Both point to ItemThemeModel, which holds a single backgroundImage string.
         */
        public ItemThemeModel topThemeInfo;
        public ItemThemeModel cellThemeInfo;
    }

    /**
     * 背景
     */
    public static class ItemThemeModel extends MineBexBaseModel {
        public String backgroundImage;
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

    /**
     * Sizes are ints that read 0 when absent, so a ratio built from leftImgWidth and imgHeight
     * needs a zero check. For example, 120 by 40 gives a width / height of 3.
     */
    public static class SuperHotTitle extends MineBexBaseModel {
        /**
         * 拉新任务挂角图片地址
         */
        public String leftImg;

        /**
         * 头像图片地址
         */
        public String rightImg;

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
        public String arrowImg;

        /**
         * 详情跳转地址
         */
        public String moreUrl;

        /**
         * 字体颜色
         */
        public String textColor;

        public int leftImgWidth;

        /**
         * 标题图片高度
         */
        public int imgHeight;

        /**
         * 标题
         */
        public String title;
    }

    public static class SuperHotList extends MineBexBaseModel{
        public String id;

        /**
         * 商品icon
         */
        public String icon;

        /**
         * 商品图标旁边商品描述文案
         */
        public String itemDesc;

        /**
         * icon旁边查看人数
         */
        public String viewer;
        /**
         * Here product is a ProductBean, while HomeDataokeModelBean.SuperHotList holds a
         * ProductDataokeBean.
         */
        public ProductBean product;

        /**
         * 商品图标点击跳转
         */
        public String superHotTarget;
    }

    /**
     * 新人福利:弹窗
     */
    public static class NewerWelfare extends MineBexBaseModel {
        /**
         * type is a bare int with no named values here; img carries the popup image and its size.
         */
        public int type;
        public String target;
        public ImgInfo img;
    }

    /**
     * 热销图片
     */
    public static class HotTitleImg extends MineBexBaseModel {
        /**
         * 左侧图片地址
         */
        public String leftImg;

        /**
         * 右侧图片地址
         */
        public String rightImg;

        /**
         * 定义文字颜色
         */
        public String textColor;

        /**
         * 图片真实宽
         */
        public int leftImgWidth;

        /**
         * 图片真实高
         */
        public int imgHeight;
    }

    /**
     * 图片比例信息
     */
    public static class ImgInfo extends MineBexBaseModel {
        /**
         * Width and height are ints. For 750 by 300, height * 1f / width gives 0.4; a width of 0
         * must be checked first.
         */
        public String url;
        public int width;
        public int height;
    }

    /**
     * Colors stay unparsed strings here.
     */
    public static class RollStyle extends MineBexBaseModel {
        /**
         * 底色
         */
        public String baseColor;
        /**
         * 色带
         */
        public String rollColor;
    }
}
