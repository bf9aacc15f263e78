/*
 * Holds an ad filled from JSON by Gson and passed between components as a Parcelable. Serialized
 * names map server keys to fields, while the Parcel constructor and writeToParcel move a subset of
 * fields in one fixed order, including nested hotspot ads through CREATOR. getBundle flattens
 * routing fields into strings, and isAvailable filters by login requirement, time window and
 * whether an http target's data resolves to an installed activity. A separate map of analytics
 * extras travels with the instance but is neither parcelled nor compared.
 */
package com.valsaro.minebex.ad;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ads extends MineBexBaseModel implements Parcelable {
    public static final String TARGET_MESSAGE = "message";
    public static final String TARGET_TUAN_LIST = "tuan_list";
    public static final String TARGET_TUAN = "tuan";
    public static final String TARGET_ITEM_DETAIL = "detail";
    public static final String TARGET_CART_MINE = "cart_mine";
    public static final String TARGET_CART = "cart";
    public static final String TARGET_ADDRESS = "delivery_address";
    public static final String TARGET_COUPON = "coupon";
    public static final String TARGET_ORDER_DETAIL = "order_detail";
    public static final String TARGET_ORDER_LIST = "order_list";
    public static final String TARGET_REFUND_DETAIL = "refund_detail";
    public static final String TARGET_ACCOUNT = "account";
    public static final String TARGET_PROFILE = "profile";
    public static final String TARGET_HOME = "home";
    public static final String TARGET_MINE = "mine";
    public static final String TARGET_WITHDRAW = "withdraw";
    public static final String TARGET_SHELL = "shell";
    public static final String TARGET_MARTSHOW = "martshow";
    public static final String TARGET_MART_SHOW_TOMORROW = "martshow_tomorrow";
    @Expose
    public String ver;
    @Expose
    @SerializedName("title_img")
    public String titleImg;
    @Expose
    public String img;
    /**
     * Starts empty so isAvailable can call startsWith when the JSON omits the key.
     */
    @Expose
    public String target = "";
    @Expose
    public String desc;
    /**
     * A zero in begin or end disables the time-window check in isAvailable.
     */
    @Expose
    public long begin;
    @Expose
    public long end;
    /**
     * isAvailable treats -1 as shown only while logged out.
     */
    @Expose
    public int login;
    @Expose
    public String data;
    @Expose
    @SerializedName("fake_type")
    public int type;
    @Expose
    public String flag;
    @Expose
    @SerializedName("subtitle")
    public String subTitle;
    @Expose
    @SerializedName("main_subtitle")
    public String mainSubTitle;
    @Expose
    @SerializedName("main_img")
    public String mainImg;
    @Expose
    @SerializedName("option")
    public String mOption;
    @Expose
    public String title;
    @Expose
    @SerializedName("show_left_time")
    public int mShowLeftTime;
    @Expose
    @SerializedName("status")
    public int mStatus;
    @Expose
    public int mid;
    @Expose
    public int iid;
    @Expose
    public int sid;
    @Expose
    public int rid;
    @Expose
    public String oid;
    @Expose
    public int position;
    @Expose
    @SerializedName("recom")
    public RecomInfo recomInfo;
    @Expose
    public String bg;
    @Expose
    @SerializedName("main_title")
    public String mainTitle;
    @Expose
    @SerializedName("main_bg")
    public String mainBg;
    @Expose
    public int width;
    @Expose
    public int height;
    @Expose
    @SerializedName("bg_img")
    public String mBgImg;
    /**
     * 最大显示次数
     */
    @Expose
    @SerializedName("max_show_time")
    public int mMaxShowTime = Integer.MAX_VALUE;
    @Expose
    public String source;
    @Expose
    public String cat_name;
    @Expose
    public String cat_ids;
    /**
     * 广告右侧的图片
     */
    @Expose
    @SerializedName("right_img")
    public String mRightImg;

    /**
     * 广告右侧文案
     */
    @Expose
    @SerializedName("buying_info")
    public String mBuyingInfo;
    @Expose
    @SerializedName("token")
    public String mToken;
    /**
     * C2C广告的图片信息
     */
    @Expose
    @SerializedName("imgs")
    public List<String> mC2CImgs;
    /**
     * 广告背景图
     */
    @Expose
    @SerializedName("bg_icon")
    public AdsBgIcon mAdsBgIcon;
    /**
     * Compared with "react" in isAvailable, where it bypasses the http resolution check.
     */
    @SerializedName("type")
    public String mType; //广告类型, 如 react

    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("arc")
    public boolean mShowMaskBanner;
    @Expose
    @SerializedName("main_target")
    public String mMainTarget;

    /**
     * 透传参数
     */
    public String mRawParams;
    @Expose
    public String page_track_data;
    @Expose
    public int mAdsTYpe;
    @Expose
    @SerializedName("rect")
    public int[] mRect;

    @Expose
    @SerializedName("main_tip_img")
    public String mainTipImg;
    @Expose
    @SerializedName("time_slots")
    public String[] timeSlots;
    @Expose
    @SerializedName("hotspots")
    public List<Ads> mHotspots;

    @SerializedName("title_info")
    public AdTitleModel mAdTitleModel;

    /**
     * Starts as an empty list and is not parcelled.
     */
    @SerializedName("ad_kids")
    public List<AdsKids> mAdsKids = new ArrayList<>();

    @Expose
    @SerializedName("ab_test_cat")
    public int mAbTestCat;
    @Expose
    @SerializedName("e_name")
    public String e_name;

    @Expose
    public String item_track_data;

    @SerializedName("sub_title_color")
    public String mSubTitleColor;

    @SerializedName("title_color")
    public String mTitleColor;

    @SerializedName("platformSource")
    public String mPlatformSource;

    @SerializedName("brand_name")
    public String mBrandName;

    /**
     * Not parcelled; getBundle serializes it to one JSON string under key_value.
     */
    public Map<String,String> mAdsKeyAndValue;

    @Expose
    @SerializedName("gdesc")
    public String mCategoryTitle;

    @Expose
    @SerializedName("label")
    public String mLabel;

    @SerializedName("child_ad_type")
    public String mCellType;

    @SerializedName("webp")
    public String webpUrl;

    /**
     * Raw color text, read only through getBackgroundColor.
     */
    @SerializedName("backgroundColor")
    private String backgroundColor;

    /**
     * Accepts the forms Color.parseColor understands plus a leading 0x, which is rewritten to #.
     * Example: "0xFF0000" becomes "#FF0000" and parses to 0xFFFF0000. Empty or unparseable text
     * yields 0, fully transparent.
     */
    public int getBackgroundColor(){

       try{
           if (TextUtils.isEmpty(backgroundColor))
               return 0;
           if (backgroundColor.startsWith("0x"))
               return android.graphics.Color.parseColor(backgroundColor.replaceFirst("0x", "#"));
           else
               return android.graphics.Color.parseColor(backgroundColor);
       }catch (Exception ex){
           ex.printStackTrace();
       }
       return 0;

    }

    /**
     * Left out of the Parcel, equals and getBundle, so these values do not survive parcelling.
     */
    private Map<String, Object> mExtraAnalyseInfos = new HashMap<>();

    /**
     * Returns this so calls chain; a repeated key overwrites the earlier value.
     */
    public Ads putExtraAnalyseInfo(String key, Object value) {
        mExtraAnalyseInfos.put(key, value);
        return this;
    }

    public Ads() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, dropping or reordering a field on
     * one side only shifts every later read.
     */
    protected Ads(Parcel in) {
        titleImg = in.readString();
        img = in.readString();
        target = in.readString();
        desc = in.readString();
        begin = in.readLong();
        end = in.readLong();
        ver = in.readString();
        login = in.readInt();
        data = in.readString();
        type = in.readInt();
        flag = in.readString();
        subTitle = in.readString();
        mainSubTitle = in.readString();
        mainImg = in.readString();
        mOption = in.readString();
        title = in.readString();
        mShowLeftTime = in.readInt();
        mStatus = in.readInt();
        mid = in.readInt();
        iid = in.readInt();
        sid = in.readInt();
        rid = in.readInt();
        oid = in.readString();
        position = in.readInt();
        bg = in.readString();
        mainTitle = in.readString();
        mainBg = in.readString();
        width = in.readInt();
        height = in.readInt();
        mBgImg = in.readString();
        mMaxShowTime = in.readInt();
        source = in.readString();
        cat_name = in.readString();
        cat_ids = in.readString();
        mRightImg = in.readString();
        mBuyingInfo = in.readString();
        mToken = in.readString();
        mC2CImgs = in.createStringArrayList();
        mType = in.readString();
        url = in.readString();
        mShowMaskBanner = in.readByte() != 0;
        mMainTarget = in.readString();
        mRawParams = in.readString();
        mAdsTYpe = in.readInt();
        mRect = in.createIntArray();
        mainTipImg = in.readString();
        timeSlots = in.createStringArray();
        mHotspots = in.createTypedArrayList(CREATOR);
        mAbTestCat = in.readInt();
        e_name = in.readString();
        item_track_data = in.readString();
        mPlatformSource = in.readString();
        mBrandName = in.readString();
        backgroundColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleImg);
        dest.writeString(img);
        dest.writeString(target);
        dest.writeString(desc);
        dest.writeLong(begin);
        dest.writeLong(end);
        dest.writeString(ver);
        dest.writeInt(login);
        dest.writeString(data);
        dest.writeInt(type);
        dest.writeString(flag);
        dest.writeString(subTitle);
        dest.writeString(mainSubTitle);
        dest.writeString(mainImg);
        dest.writeString(mOption);
        dest.writeString(title);
        dest.writeInt(mShowLeftTime);
        dest.writeInt(mStatus);
        dest.writeInt(mid);
        dest.writeInt(iid);
        dest.writeInt(sid);
        dest.writeInt(rid);
        dest.writeString(oid);
        dest.writeInt(position);
        dest.writeString(bg);
        dest.writeString(mainTitle);
        dest.writeString(mainBg);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(mBgImg);
        dest.writeInt(mMaxShowTime);
        dest.writeString(source);
        dest.writeString(cat_name);
        dest.writeString(cat_ids);
        dest.writeString(mRightImg);
        dest.writeString(mBuyingInfo);
        dest.writeString(mToken);
        dest.writeStringList(mC2CImgs);
        dest.writeString(mType);
        dest.writeString(url);
        // The boolean travels as one byte, 1 for true, read back as nonzero.
        dest.writeByte((byte) (mShowMaskBanner ? 1 : 0));
        dest.writeString(mMainTarget);
        dest.writeString(mRawParams);
        dest.writeInt(mAdsTYpe);
        dest.writeIntArray(mRect);
        dest.writeString(mainTipImg);
        dest.writeStringArray(timeSlots);
        dest.writeTypedList(mHotspots);
        dest.writeInt(mAbTestCat);
        dest.writeString(e_name);
        dest.writeString(item_track_data);
        dest.writeString(mPlatformSource);
        dest.writeString(mBrandName);
        dest.writeString(backgroundColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds ads from a Parcel for Android and for the nested hotspot list in the Parcel
     * constructor.
     */
    public static final Creator<Ads> CREATOR = new Creator<Ads>() {
        @Override
        public Ads createFromParcel(Parcel in) {
            return new Ads(in);
        }

        @Override
        public Ads[] newArray(int size) {
            return new Ads[size];
        }
    };

    /**
     * Clears in place and returns this for chaining.
     */
    public Ads cleanExtraAnalyseInfos() {
        mExtraAnalyseInfos.clear();
        return this;
    }

    /**
     * Returns the live map, not a copy, so caller changes affect this ad.
     */
    public Map getExtraAnalyseInfos() {
        return mExtraAnalyseInfos;
    }

    /**
     * Ids and numbers are converted with Integer.toString so every bundle value is a String.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("target", target);
        bundle.putString("desc", desc);
        bundle.putString("data", data);
        bundle.putString("type", Integer.toString(type));
        bundle.putString("flag", flag);
        bundle.putString("mid", Integer.toString(mid));
        bundle.putString("iid", Integer.toString(iid));
        bundle.putString("sid", Integer.toString(sid));
        bundle.putString("rid", Integer.toString(rid));
        bundle.putString("source", source);
        bundle.putString("cat_name", cat_name);
        bundle.putString("cat_ids", cat_ids);
        bundle.putString("title", title);
        bundle.putString("type", mType);
        bundle.putString("e_name", e_name);
        bundle.putString("position", Integer.toString(position));
        bundle.putString("key_value", GsonUtils.toJson(mAdsKeyAndValue));
        return bundle;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Ads)) {
            return false;
        }
        Ads other = (Ads) o;
        return TextUtils.equals(img, other.img)
                && TextUtils.equals(target, other.target)
                && TextUtils.equals(desc, other.desc)
                && begin == other.begin
                && end == other.end
                && TextUtils.equals(ver, other.ver)
                && login == other.login
                && TextUtils.equals(data, other.data)
                && type == other.type;
    }

    /**
     * 目标是否能被达到。比如：是否登录，时间是否合法
     */
    public boolean isAvailable() {
        if (login == -1) {
            if (AccountManager.isLoggedIn()) {
                return false;
            }
        }
        long now = TimeUtils.getCurrentTime(0L);
        // The window applies only when both bounds are nonzero and is inclusive: with begin 100
        // and end 200, now 100 and 200 pass while 99 and 201 fail.
        if (begin != 0 && end != 0 && (begin > now || end < now)) {
            return false;
        }
        if (!TextUtils.isEmpty(mType) && mType.equals("react")) return true;
        // For http targets with data, the ad is unavailable when some installed activity resolves
        // ACTION_VIEW on data or when parsing or resolving throws; otherwise it is available.
        if (target.startsWith("http") && !TextUtils.isEmpty(data)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data));
                ComponentName componentName = intent.resolveActivity(AppGlobals.getApplication().getPackageManager());
                if (componentName != null) {
                    //目标程序能被处理
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
