/*
 * Holds one product card's data under snake_case field names and parcels part of it for passing
 * between Android components. writeToParcel and the Parcel constructor list the same fields in the
 * same order, which is the only format, so any change must be made to both. price_prefix,
 * recommend_target, new_user_welfare, tags, hotFeedAd, title_tag, show_province_money and
 * transfer_popup are not parceled and come back null, 0 or false. Its nested CouponInfo,
 * PurchasePopover, TitleTag and TransferPopup are separate types from ProductBean's classes of the
 * same names.
 */
package com.valsaro.beifanli.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.view.PromotionLayout;

import java.util.ArrayList;

public class ProductDataokeBean extends MineBexBaseModel implements Parcelable {
    public String item_id;//宝贝id
    public String item_pic_url;//宝贝图片
    public String item_title;//宝贝标题
    public String shop_name;//店铺名称
    public String source_platform_img;// 标识图片地址
    public String target;//页面跳转
    public int item_discount_price;//在售价（优惠券之后的价格）
    public int item_price;//原价
    public int item_sale;//月销量
    public String item_sale_desc;//销量描述
    public int share_profit;//分享评价
    public int max_profit;//高佣
    public int item_share_profit;//分享收益
    public int item_self_buy_profit;//自购权益

    public String price_prefix;// 原价前缀 拼单:「拼单价」 单买:「单买价」分享价

    public CouponInfo coupon;
    /**
     * 倍点新增
     */
    public int source_platform;    //商品标识类型 '1':淘宝 '2':京东
    public String platform_source;         //商品标识
    public String source_platform_desc;
    public String source_platform_big_img;
    public String click_url;
    public String coupon_click_url;
    public ArrayList<String> small_images;

    public boolean can_improve_profit;    //是否有可提升收益
    public String improve_profit_target;  //提升收益目标链接 can_improve_profit=true时必传
    public String degrade_url; //高佣降级url（京东或淘宝）
    public String item_track_data;    //首页运营位点击时后台召回埋点数据
    public PurchasePopover purchase_popover; // 「单买」弹窗备注

    //1：未登录
    //2. 非渠道商品（没券没钱）
    public int new_user_welfare;

    // 首页运营_标签
    public ArrayList<PromotionLayout.PromotionVO> tags;
    public ArrayList<Ads> hotFeedAd;

    public int home_position;

    public String recommend_target;//（推荐商品跳转target）

    /**
     * Leaves every field at its Java default; the Parcel constructor is the other way to build
     * one.
     */
    public ProductDataokeBean() {
    }

    @Override
    public String analyseId() {
        // A null item_id turns into the string "null" here, not a null reference.
        return String.valueOf(item_id);
    }

    /**
     * 分析首页运营数据.
     */
    @Override
    public String analyseIdTrackData() {
        // Returns item_track_data unchanged, so the result is null when that field was never set.
        return item_track_data;
    }

    /**
     * Although declared here, this is parceled right after home_position, following
     * writeToParcel's order rather than declaration order.
     */
    public boolean is_special;

    /**
     * Only 1 means Taobao and only 2 means JD. The int default of 0 makes both checks false.
     */
    public boolean isTaobao() {
        return source_platform == 1;
    }

    public boolean isJD() {
        return source_platform == 2;
    }

    public static final Creator<ProductDataokeBean> CREATOR = new Creator<ProductDataokeBean>() {
        @Override
        public ProductDataokeBean createFromParcel(Parcel source) {
            return new ProductDataokeBean(source);
        }

        @Override
        public ProductDataokeBean[] newArray(int size) {
            return new ProductDataokeBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are in the parceled data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.item_id);
        dest.writeString(this.item_pic_url);
        dest.writeString(this.item_title);
        dest.writeString(this.shop_name);
        dest.writeString(this.source_platform_img);
        dest.writeString(this.target);
        dest.writeInt(this.item_discount_price);
        dest.writeInt(this.item_price);
        dest.writeInt(this.item_sale);
        dest.writeString(this.item_sale_desc);
        dest.writeInt(this.share_profit);
        dest.writeInt(this.max_profit);
        dest.writeInt(this.item_share_profit);
        dest.writeInt(this.item_self_buy_profit);
        // A null coupon is written as a null marker and read back as null; otherwise its class
        // name precedes its fields.
        dest.writeParcelable(this.coupon, flags);
        dest.writeInt(this.source_platform);
        dest.writeString(this.platform_source);
        dest.writeString(this.source_platform_desc);
        dest.writeString(this.source_platform_big_img);
        dest.writeString(this.click_url);
        dest.writeString(this.coupon_click_url);
        // A null list goes in as length -1 and comes back null from createStringArrayList.
        dest.writeStringList(this.small_images);
        // Written as byte 1 or 0; the constructor reads any nonzero byte as true, as it does for
        // is_special and isLeft.
        dest.writeByte(this.can_improve_profit ? (byte) 1 : (byte) 0);
        dest.writeString(this.improve_profit_target);
        dest.writeString(this.degrade_url);
        dest.writeString(this.item_track_data);
        dest.writeParcelable(this.purchase_popover, flags);
        // The tail, from home_position through similarPositionType, includes fields declared
        // further down the class and must stay in this order.
        dest.writeInt(this.home_position);
        dest.writeByte(this.is_special ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mStyleType);
        dest.writeByte(this.isLeft ? (byte) 1 : (byte) 0);
        dest.writeInt(this.similarPositionType);
    }

    /**
     * Mirrors writeToParcel read for read. A skipped or swapped read shifts every later field.
     */
    protected ProductDataokeBean(Parcel in) {
        this.item_id = in.readString();
        this.item_pic_url = in.readString();
        this.item_title = in.readString();
        this.shop_name = in.readString();
        this.source_platform_img = in.readString();
        this.target = in.readString();
        this.item_discount_price = in.readInt();
        this.item_price = in.readInt();
        this.item_sale = in.readInt();
        this.item_sale_desc = in.readString();
        this.share_profit = in.readInt();
        this.max_profit = in.readInt();
        this.item_share_profit = in.readInt();
        this.item_self_buy_profit = in.readInt();
        // CouponInfo's class loader resolves the class name that writeParcelable stored.
        this.coupon = in.readParcelable(CouponInfo.class.getClassLoader());
        this.source_platform = in.readInt();
        this.platform_source = in.readString();
        this.source_platform_desc = in.readString();
        this.source_platform_big_img = in.readString();
        this.click_url = in.readString();
        this.coupon_click_url = in.readString();
        this.small_images = in.createStringArrayList();
        this.can_improve_profit = in.readByte() != 0;
        this.improve_profit_target = in.readString();
        this.degrade_url = in.readString();
        this.item_track_data = in.readString();
        this.purchase_popover = in.readParcelable(PurchasePopover.class.getClassLoader());
        this.home_position = in.readInt();
        this.is_special = in.readByte() != 0;
        this.mStyleType = in.readInt();
        this.isLeft = in.readByte() != 0;
        this.similarPositionType = in.readInt();
    }

    /**
     * Parceled as coupon_money followed by four strings, and read back in that same order. The
     * time strings are not parsed here.
     */
    public static class CouponInfo extends MineBexBaseModel implements Parcelable {
        public int coupon_money;//优惠券面值
        public String start_time;//优惠券投放开始时间，格式如：2016-12-7 0:00:00
        public String end_time;//优惠券投放结束时间，格式如：2016-12-7 0:00:00
        public String desc;//优惠券描述=""优惠券结束时间：2016-12-7 00:00
        public String coupon_title; //优惠券标题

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
            dest.writeInt(this.coupon_money);
            dest.writeString(this.start_time);
            dest.writeString(this.end_time);
            dest.writeString(this.desc);
            dest.writeString(this.coupon_title);
        }

        protected CouponInfo(Parcel in) {
            this.coupon_money = in.readInt();
            this.start_time = in.readString();
            this.end_time = in.readString();
            this.desc = in.readString();
            this.coupon_title = in.readString();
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

        public static final Creator<PurchasePopover> CREATOR = new Creator<PurchasePopover>() {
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
    public TitleTag title_tag; // 标题标签

    public static class TitleTag extends MineBexBaseModel {
        public String url; // 商品标题产品标签图片
        public int width; // 商品标题产品标签图宽度
        public int height; // 商品标题产品标签图片高度
    }

    /**
     * This is parceled, so a bean rebuilt from a Parcel keeps the side it was bound to.
     */
    public boolean isLeft; // 是否是左边的，本地用于判断绑定

    public int similarPositionType; // 实时性、准确性低，慎用。相似推荐位置 1:购物车下方 2:购物车上方

    //标题是否增加超出款比率
    public int show_province_money;

    //透传灌单弹框字段
    public TransferPopup transfer_popup;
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
    }
}
