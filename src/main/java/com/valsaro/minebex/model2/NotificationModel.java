/*
 * Push notification payload that Gson maps from JSON and that travels between components as a
 * Parcelable. Static factories build local notifications that fill only type, title, desc and
 * source. The Parcel constructor and writeToParcel must keep the same field order, because a
 * parcel carries values by position, not by name.
 */
package com.valsaro.minebex.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.ad.Ads;

/**
 * 通知Model
 */
public class NotificationModel extends MineBexBaseModel implements Parcelable {

    /**
     * Named values for mPushStyle.
     */
    public final static int STYLE_NORMOL = 0;
    public final static int STYLE_BIG_TXT = 1;
    public final static int STYLE_BIG_PIC = 2;
    /**
     * 通知颜色
     */
    @Expose
    public String color;

    @Expose
    public String ver;

    @Expose
    public int silent;

    @Expose
    public String source;

    @Expose
    public String target;

    /**
     * 类型
     */
    @Expose
    public int type;

    @Expose
    public String data;

    @Expose
    public String title;
    @Expose
    public String desc;

    /**
     * 推送的ID
     */
    @Expose
    @SerializedName("push_id")
    public int mPushId;

    @Expose
    @SerializedName("img")
    public String mImg;

    /**
     * 推送类型
     */
    @SerializedName("push_type")
    @Expose
    public String mPushType;

    /**
     * 通知样式 0 普通通知样式，1 大文本通知样式，2 大图片通知样式
     */
    @SerializedName("push_style")
    @Expose
    public int mPushStyle;

    /**
     * 通知文案
     */
    @Expose
    public String mNotifyText;

    @SerializedName("from_uid")
    @Expose
    public String mFromUId;

    /**
     * 广告
     */
    @SerializedName("custom_data")
    @Expose
    public Ads ads;

    /**
     * Values stored in type; buildUnpayNotification uses TYPE_OPEN_UNPAY (7).
     */
    public static final int TYPE_EMAIL_VERIFIED = 100;
    public static final int TYPE_USER_UPDATE = 101;
    public static final int TYPE_OPEN_ADS = 200;
    public static final int TYPE_OPEN_IM = 400;
    public static final int TYPE_OPEN_WEB = 1;        // 打开网页
    public static final int TYPE_OPEN_HOME = 2;       // 打开首页
    public static final int TYPE_OPEN_MINE = 3;       // 打开我的界面
    public static final int TYPE_OPEN_DOWNLOAD = 4;   // 打开下载界面
    public static final int TYPE_OPEN_MARTSHOW = 5;
    public static final int TYPE_GET_ACCOUNT_INFO = 6;// 获取账户信息
    public static final int TYPE_OPEN_UNPAY = 7;      // 打开未付款订单列表
    public static final int TYPE_OPEN_PRODUCT = 8;    // 打开商详
    public static final int TYPE_OPEN_CATEGORY = 9;   // 打开分类页面
    public static final int TYPE_OPEN_TAB = 10;       // 打开底部导航
    public static final int TYPE_OPEN_FAVOR = 11;     // 打开我的收藏
    public static final int TYPE_CART_REMIND = 12;    // 购物车提醒

    public static final int TYPE_TUAN_REMIND = 13; // 拼团提醒
    public static final int TYPE_TUAN_LIMIT_REMIND = 14;
    public static final int TYPE_TUAN_LIMIT_HOME = 15;


    /**
     * Leaves every field at its default: null strings, zero ints and null ads.
     * buildNoParamNotification starts from this constructor.
     */
    public NotificationModel() {
    }

    /**
     * Only type, title, desc and source are set, and source is an empty string rather than null.
     * Every other field keeps its default, so there is no image, ads, push id or style (style 0).
     */
    public static NotificationModel buildNoParamNotification(int type, String title, String desc) {
        NotificationModel noti = new NotificationModel();
        noti.type = type;
        noti.title = title;
        noti.desc = desc;
        noti.source = "";

        return noti;
    }

    /**
     * Builds a TYPE_OPEN_UNPAY reminder with fixed text, then overwrites the factory's empty
     * source with its own marker.
     */
    public static NotificationModel buildUnpayNotification() {
        // 未付款订单提醒
        String title = "还差一步我们就见面啦！";
        String msg = "主人！我是您挑选的商品，只剩15分钟付款时间了，求带走→_→";
        NotificationModel unpayBean = buildNoParamNotification(NotificationModel.TYPE_OPEN_UNPAY, title, msg);
        unpayBean.source = "催付";
        return unpayBean;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Inserting, removing or
     * reordering a field on one side shifts every later value read on the other side.
     */
    public NotificationModel(Parcel in) {
        type = in.readInt();
        title = in.readString();
        desc = in.readString();
        target = in.readString();
        data = in.readString();
        silent = in.readInt();
        color = in.readString();
        source = in.readString();
        ver = in.readString();
        // Uses the Ads class loader to rebuild the nested Parcelable; a null ads that was written
        // reads back as null.
        ads = in.readParcelable(Ads.class.getClassLoader());
        mImg = in.readString();
        mPushType = in.readString();
        mPushId = in.readInt();
        mPushStyle = in.readInt();
        mNotifyText = in.readString();
        mFromUId = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(target);
        dest.writeString(data);
        dest.writeInt(silent);
        dest.writeString(color);
        dest.writeString(source);
        dest.writeString(ver);
        // The same flags are passed through, so the nested ads object is written in the same
        // context as this one.
        dest.writeParcelable(ads, flags);
        dest.writeString(mImg);
        dest.writeString(mPushType);
        dest.writeInt(mPushId);
        dest.writeInt(mPushStyle);
        dest.writeString(mNotifyText);
        dest.writeString(mFromUId);
    }

    /**
     * Parcelable requires this public static field. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<NotificationModel> CREATOR = new Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel source) {
            return new NotificationModel(source);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };
}
