/*
 * Holds one product card's data and parcels part of it, so a ProductBean can be passed between
 * Android components. writeToParcel and the Parcel constructor walk the same fields in the same
 * order, and that order is the only format, so adding, removing or reordering a field must change
 * both together. Fields left out of both, such as pricePrefix, recommendTarget, promotionTag,
 * tags, titleTag, transferPopup and tljCoupon, come back null, 0 or false after a round trip.
 */
package com.valsaro.beifanli.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.view.PromotionLayout;

import java.util.ArrayList;

public class ProductBean extends MineBexBaseModel implements Parcelable {
    public String itemId;//宝贝id
    public String itemPicUrl;//宝贝图片
    public String itemTitle;//宝贝标题
    public String shopName;//店铺名称
    public String sourcePlatformImg;// 标识图片地址
    public String target;//页面跳转
    public int itemDiscountPrice;//在售价（优惠券之后的价格）
    public int itemPrice;//原价
    public int itemSale;//月销量
    public String itemSaleDesc;//销量描述
    public int shareProfit;//分享评价
    public int maxProfit;//高佣
    public int itemShareProfit;//分享收益
    public int itemSelfBuyProfit;//自购权益

    public String pricePrefix;// 原价前缀 拼单:「拼单价」 单买:「单买价」分享价

    public String recommendTarget;// 商品卡片点击跳转目标

    public String promotionTag;

    public CouponInfo coupon;
    /**
     * 倍点新增
     */
    public int sourcePlatform;    //商品标识类型 '1':淘宝 '2':京东
    public String platformSource;         //商品标识
    public String sourcePlatformDesc;
    public String sourcePlatformBigImg;
    public String clickUrl;
    public String couponClickUrl;
    public ArrayList<String> smallImages;

    public boolean canImproveProfit;    //是否有可提升收益
    public String improveProfitTarget;  //提升收益目标链接 canImproveProfit=true时必传
    public String degradeUrl; //高佣降级url（京东或淘宝）
    public String itemTrackData;    //首页运营位点击时后台召回埋点数据
    public PurchasePopover purchasePopover; // 「单买」弹窗备注

    //1：未登录
    //2. 非渠道商品（没券没钱）
    public int newUserWelfare;

    // 首页运营_标签
    public ArrayList<PromotionLayout.PromotionVO> tags;
    public ArrayList<Ads> hotFeedAd;

    public int homePosition;

    /**
     * Leaves every field at its Java default: null references, 0 for ints and false for booleans.
     * The Parcel constructor below is the other way to build one.
     */
    public ProductBean() {
    }

    @Override
    public String analyseId() {
        // String.valueOf on a null itemId returns the four-letter string "null", not a null
        // reference.
        return String.valueOf(itemId);
    }

    /**
     * 分析首页运营数据.
     */
    @Override
    public String analyseIdTrackData() {
        // Returns itemTrackData unchanged, so the result is null when that field was never set.
        return itemTrackData;
    }

    /**
     * Although declared here, this is parceled right after homePosition; its place in the Parcel
     * follows writeToParcel, not declaration order.
     */
    public boolean isSpecial;

    /**
     * Only 1 counts as Taobao and only 2 as JD. The int default of 0 makes both checks false.
     */
    public boolean isTaobao() {
        return sourcePlatform == 1;
    }

    public boolean isJD() {
        return sourcePlatform == 2;
    }

    public static final Creator<ProductBean> CREATOR = new Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel source) {
            return new ProductBean(source);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parceled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemId);
        dest.writeString(this.itemPicUrl);
        dest.writeString(this.itemTitle);
        dest.writeString(this.shopName);
        dest.writeString(this.sourcePlatformImg);
        dest.writeString(this.target);
        dest.writeInt(this.itemDiscountPrice);
        dest.writeInt(this.itemPrice);
        dest.writeInt(this.itemSale);
        dest.writeString(this.itemSaleDesc);
        dest.writeInt(this.shareProfit);
        dest.writeInt(this.maxProfit);
        dest.writeInt(this.itemShareProfit);
        dest.writeInt(this.itemSelfBuyProfit);
        // writeParcelable stores the class name ahead of the coupon's own fields, or a null marker
        // when coupon is null, so a null coupon reads back as null.
        dest.writeParcelable(this.coupon, flags);
        dest.writeInt(this.sourcePlatform);
        dest.writeString(this.platformSource);
        dest.writeString(this.sourcePlatformDesc);
        dest.writeString(this.sourcePlatformBigImg);
        dest.writeString(this.clickUrl);
        dest.writeString(this.couponClickUrl);
        // A null list is written as length -1, which createStringArrayList turns back into null;
        // an empty list comes back empty.
        dest.writeStringList(this.smallImages);
        // Booleans are written as a single byte, 1 or 0, and the constructor treats any nonzero
        // byte as true. canImproveProfit, isSpecial and isLeft all use this scheme.
        dest.writeByte(this.canImproveProfit ? (byte) 1 : (byte) 0);
        dest.writeString(this.improveProfitTarget);
        dest.writeString(this.degradeUrl);
        dest.writeString(this.itemTrackData);
        dest.writeParcelable(this.purchasePopover, flags);
        // The fields declared further down (mStyleType, isLeft, similarPositionType) are written
        // here at the tail, after isSpecial.
        dest.writeInt(this.homePosition);
        dest.writeByte(this.isSpecial ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mStyleType);
        dest.writeByte(this.isLeft ? (byte) 1 : (byte) 0);
        dest.writeInt(this.similarPositionType);
    }

    /**
     * Reads the fields back in writeToParcel's order. A single read out of step shifts every value
     * after it, for example a readInt where a string was written.
     */
    protected ProductBean(Parcel in) {
        this.itemId = in.readString();
        this.itemPicUrl = in.readString();
        this.itemTitle = in.readString();
        this.shopName = in.readString();
        this.sourcePlatformImg = in.readString();
        this.target = in.readString();
        this.itemDiscountPrice = in.readInt();
        this.itemPrice = in.readInt();
        this.itemSale = in.readInt();
        this.itemSaleDesc = in.readString();
        this.shareProfit = in.readInt();
        this.maxProfit = in.readInt();
        this.itemShareProfit = in.readInt();
        this.itemSelfBuyProfit = in.readInt();
        // CouponInfo's class loader is used to load the class named in the Parcel before its
        // CREATOR builds the coupon.
        this.coupon = in.readParcelable(CouponInfo.class.getClassLoader());
        this.sourcePlatform = in.readInt();
        this.platformSource = in.readString();
        this.sourcePlatformDesc = in.readString();
        this.sourcePlatformBigImg = in.readString();
        this.clickUrl = in.readString();
        this.couponClickUrl = in.readString();
        this.smallImages = in.createStringArrayList();
        this.canImproveProfit = in.readByte() != 0;
        this.improveProfitTarget = in.readString();
        this.degradeUrl = in.readString();
        this.itemTrackData = in.readString();
        this.purchasePopover = in.readParcelable(PurchasePopover.class.getClassLoader());
        this.homePosition = in.readInt();
        this.isSpecial = in.readByte() != 0;
        this.mStyleType = in.readInt();
        this.isLeft = in.readByte() != 0;
        this.similarPositionType = in.readInt();
    }

    /**
     * Parceled as couponMoney followed by startTime, endTime, desc and couponTitle, and read back
     * in that same order. The times and desc are plain strings and are not parsed here.
     */
    public static class CouponInfo extends MineBexBaseModel implements Parcelable {
        public int couponMoney;//优惠券面值
        public String startTime;//优惠券投放开始时间，格式如：2016-12-7 0:00:00
        public String endTime;//优惠券投放结束时间，格式如：2016-12-7 0:00:00
        public String desc;//优惠券描述=""优惠券结束时间：2016-12-7 00:00
        public String couponTitle; //优惠券标题

        public static final Creator<CouponInfo> CREATOR = new Creator<CouponInfo>() {
            @Override
            public CouponInfo createFromParcel(Parcel source) {
                return new CouponInfo(source);
            }

            @Override
            public CouponInfo[] newArray(int size) {
                return new CouponInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.couponMoney);
            dest.writeString(this.startTime);
            dest.writeString(this.endTime);
            dest.writeString(this.desc);
            dest.writeString(this.couponTitle);
        }

        protected CouponInfo(Parcel in) {
            this.couponMoney = in.readInt();
            this.startTime = in.readString();
            this.endTime = in.readString();
            this.desc = in.readString();
            this.couponTitle = in.readString();
        }

    }

    /**
     * Parcels icon and then text; its only constructor takes a Parcel.
     */
    public static class PurchasePopover extends MineBexBaseModel implements Parcelable {
        protected PurchasePopover(Parcel in) {
            icon = in.readString();
            text = in.readString();
        }

        public String icon;
        public String text;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(icon);
            dest.writeString(text);
        }

        public static final Parcelable.Creator<PurchasePopover> CREATOR = new Parcelable.Creator<PurchasePopover>() {
            @Override
            public PurchasePopover createFromParcel(Parcel in) {
                return new PurchasePopover(in);
            }

            @Override
            public PurchasePopover[] newArray(int size) {
                return new PurchasePopover[size];
            }
        };

    }

    // 增加商品卡片视图样式字段
    public int mStyleType; // 商品卡片视图样式(1.旧样式  2.新样式：带复购标  3.带分享标)
    public TitleTag titleTag; // 标题标签

    public static class TitleTag extends MineBexBaseModel {
        public String url; // 商品标题产品标签图片
        public int width; // 商品标题产品标签图宽度
        public int height; // 商品标题产品标签图片高度
    }

    //新增字段-用于商详底部推荐商品弹框
    public String subdivisionRank;//排名下标 1、2、3...
    public String subdivisionRankDesc;//排名后面的备注 热卖、推荐、抢购...
    public String subdivisionRankTarget;//排名后面的文字 点击跳转 target默认
    public String subdivisionName;//底部提示文字 排名第x热卖

    /**
     * Unlike titleTag and the subdivision fields, this is parceled, so a bean rebuilt from a
     * Parcel keeps its side.
     */
    public boolean isLeft; // 是否是左边的，本地用于判断绑定

    public int similarPositionType; // 实时性、准确性低，慎用。相似推荐位置 1:购物车下方 2:购物车上方

    //标题是否增加超出款比率
    public int showProvinceMoney;
    // 省钱购买按钮的提示文字与底色
    public String buyButtonDesc;
    public String buyButtonColor;

    //透传灌单弹框字段
    public TransferPopup transferPopup;
    //透传灌单弹框数据
    public static class TransferPopup extends MineBexBaseModel{
        //弹框标题
        public String title;
        //副标题
        public String subTitle;
        //副标题图标
        public String icon;
        //背景图
        public String bgImage;

        public boolean isTlj;

        /**
         * 是否是自营
         */
        public boolean self;
    }

    //添加限时性神券tag
    public TljCouponInfo tljCoupon;

    /**
     * Its Parcel constructor runs only the CouponInfo reads, so remainCount keeps its int default
     * on an instance built from a Parcel.
     */
    public static class TljCouponInfo extends CouponInfo {
        //优惠券剩余总量
        public int remainCount;

        protected TljCouponInfo(Parcel in) {
            super(in);
        }
    }
}
