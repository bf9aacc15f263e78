/*
 * Holds the user profile in two forms. Gson maps the annotated fields to and from their JSON
 * names, and the Parcelable code copies them to and from an Android Parcel. The no-argument
 * constructor seeds mGenderAgeKey from the age saved by the guide page, and JSON input can then
 * overwrite it. The nested MultiSign holds two verification flags and parcels them as one boolean
 * array. writeToParcel and the Parcel constructor must list fields in exactly the same order and
 * types, because a Parcel carries no field names.
 */
package com.valsaro.minebex.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.math.BigDecimal;

public class MinebexUserInfo extends MineBexBaseModel implements android.os.Parcelable {

    /**
     * AccountManager.saveUserInfo compares this tag with the previous profile's to decide whether
     * to reload ads.
     */
    @Deprecated
    @SerializedName("user_tag")
    @Expose
    public int mUserTag;

    @SerializedName("avatar")
    @Expose
    public String mAvatar;

    @SerializedName("grade")
    @Expose
    public int mGrade;

    /**
     * 余额
     */
    @SerializedName("balance")
    @Expose
    public int mBalance;

    /**
     * 当前积分
     */
    @SerializedName("point")
    @Expose
    public int mPoint;

    @SerializedName("coupon_cnt")
    @Expose
    public int mCouponCount;

    @SerializedName("coupon_cnt_brand")
    @Expose
    public int mCouponBrandCnt;

    @SerializedName("fav_item_count")
    @Expose
    public int mFavorItemCount;

    @SerializedName("fav_event_count")
    @Expose
    public int mFavorEventCount;

    @SerializedName("baby_name")
    @Expose
    public String mBabyName;

    @SerializedName("baby_gender")
    @Expose
    public int mBabyGender;

    @SerializedName("baby_birthday")
    @Expose
    public long mBabyBirthday;

    @SerializedName("tel")
    @Expose
    public String mTelephone;

    @SerializedName("grade_name")
    @Expose
    public String mGradeName;

    /**
     * mGradeIcon, mGradeButtonImg, mWechatMoney and mWechatMoneyLink are not written to the
     * parcel, so a copy rebuilt from a parcel holds null or 0 for them.
     */
    @SerializedName("grade_icon")
    @Expose
    public String mGradeIcon;

    @SerializedName("grade_button")
    @Expose
    public String mGradeButtonImg;

    @SerializedName("user_label")
    @Expose
    public String mUserLabel;

    @SerializedName("service_link")
    @Expose
    public String mServiceLink;

    @SerializedName("wechat_money")
    @Expose
    public int mWechatMoney;

    @SerializedName("wechat_money_link")
    @Expose
    public String mWechatMoneyLink;

    @SerializedName("plus_level")
    @Expose
    public int mPlusLevel;

    /**
     * A value of 0 is what isEmpty treats as no user.
     */
    @SerializedName("uid")
    @Expose
    public int mUId;

    @SerializedName("email")
    @Expose
    public String mEmail;

    @SerializedName("nick")
    @Expose
    public String mNick;

    /**
     * Deserialized from a nested JSON object. It is null when the JSON omits it, and in that case
     * it is parcelled and read back as null.
     */
    @SerializedName("multi_sign")
    @Expose
    public MultiSign mMultiSign;

    @SerializedName("wait_for_pay")
    @Expose
    public int mWaitForPay;

    @SerializedName("wait_for_ship")
    @Expose
    public int mWaitForShip;

    @SerializedName("wait_for_receive")
    @Expose
    public int mWaitForReceive;

    @SerializedName("wait_for_rate")
    @Expose
    public int mWaitForRate;

    @SerializedName("wait_for_back_shell")
    @Expose
    public int mWaitForBackShell;

    @SerializedName("invitation_code")
    @Expose
    public String mInviteCode;

    @SerializedName("alipay")
    @Expose
    public String mAliPay;

    @SerializedName("message_cnt")
    @Deprecated
    @Expose
    public int mMessageCnt;

    @SerializedName("gender_age_key")
    @Expose
    public int mGenderAgeKey;

    @SerializedName("gender")
    @Expose
    public int mGender;
    /**
     * Has no SerializedName or Expose annotation, unlike the fields around it, but it is still
     * written to and read from the parcel.
     */
    public long mBirthDay;
    @SerializedName("introduce")
    @Expose
    public String mIntroduce;

    public String getBalanceString() {
        // Treats mBalance as hundredths and divides by 100 at scale 2 with rounding mode 4
        // (BigDecimal.ROUND_HALF_UP). That division is always exact, so 12345 gives "123.45" and 5
        // gives "0.05".
        return new BigDecimal(mBalance).divide(new BigDecimal(100), 2, 4).toString();
    }

    public static class MultiSign extends MineBexBaseModel implements android.os.Parcelable {
        /**
         * 手机是否已验证
         */
        @SerializedName("phone_verified")
        @Expose
        public boolean mTelephoneVerified;

        /**
         * 邮箱是否已验证
         */
        @SerializedName("email_verified")
        @Expose
        public boolean mEmailVerified;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Both flags travel as one two-element array, and the reading constructor must keep
            // the same length and order.
            parcel.writeBooleanArray(new boolean[]{mTelephoneVerified, mEmailVerified});
        }

        public MultiSign(Parcel parcel) {
            // readBooleanArray fills a preallocated array whose length must equal the length that
            // was written, here 2.
            boolean[] flags = new boolean[2];
            parcel.readBooleanArray(flags);
            this.mTelephoneVerified = flags[0];
            this.mEmailVerified = flags[1];
        }

        public MultiSign() {
        }

        public static final Parcelable.Creator<MultiSign> CREATOR = new Parcelable.Creator<MultiSign>() {

            @Override
            public MultiSign createFromParcel(Parcel parcel) {
                return new MultiSign(parcel);
            }

            @Override
            public MultiSign[] newArray(int i) {
                return new MultiSign[i];
            }
        };
    }

    public boolean isEmpty() {
        // A profile with no uid, such as the empty fallback from AccountManager.getUserInfo,
        // counts as empty.
        return mUId == 0;
    }

    public MinebexUserInfo() {
        // Runs for every instance made through this constructor, including the fallback profile.
        // When Gson builds the object through it, a gender_age_key present in the JSON then
        // replaces this value.
        mGenderAgeKey = AccountManager.getGuideAgent();// 引导页保存的年龄
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor read for read, so a new field has to be
        // added at the same position in both.
        dest.writeInt(this.mUId);
        dest.writeInt(this.mUserTag);
        dest.writeString(this.mEmail);
        dest.writeString(this.mNick);
        dest.writeString(this.mTelephone);
        dest.writeInt(this.mGrade);
        dest.writeInt(this.mBalance);
        dest.writeInt(this.mPoint);
        // writeParcelable records the class name with the data, so readParcelable needs a class
        // loader that can find MultiSign.
        dest.writeParcelable(this.mMultiSign, flags);
        dest.writeInt(this.mWaitForPay);
        dest.writeInt(this.mWaitForShip);
        dest.writeInt(this.mWaitForReceive);
        dest.writeInt(this.mWaitForRate);
        dest.writeString(this.mAliPay);
        dest.writeInt(this.mMessageCnt);
        dest.writeInt(this.mGenderAgeKey);
        dest.writeInt(this.mFavorItemCount);
        dest.writeInt(this.mFavorEventCount);
        dest.writeString(this.mBabyName);
        dest.writeInt(this.mBabyGender);
        dest.writeLong(this.mBabyBirthday);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mInviteCode);
        dest.writeInt(this.mCouponCount);
        dest.writeInt(this.mWaitForBackShell);
        dest.writeInt(this.mCouponBrandCnt);
        dest.writeString(this.mUserLabel);
        dest.writeString(this.mServiceLink);
        dest.writeInt(this.mGender);
        dest.writeLong(this.mBirthDay);
        dest.writeString(this.mIntroduce);
        dest.writeString(this.mGradeName);
        dest.writeInt(this.mPlusLevel);
    }

    /**
     * Bypasses the no-argument constructor, so mGenderAgeKey comes from the parcel rather than
     * from preferences.
     */
    protected MinebexUserInfo(Parcel in) {
        this.mUId = in.readInt();
        this.mUserTag = in.readInt();
        this.mEmail = in.readString();
        this.mNick = in.readString();
        this.mTelephone = in.readString();
        this.mGrade = in.readInt();
        this.mBalance = in.readInt();
        this.mPoint = in.readInt();
        this.mMultiSign = (MultiSign) in.readParcelable(MultiSign.class.getClassLoader());
        this.mWaitForPay = in.readInt();
        this.mWaitForShip = in.readInt();
        this.mWaitForReceive = in.readInt();
        this.mWaitForRate = in.readInt();
        this.mAliPay = in.readString();
        this.mMessageCnt = in.readInt();
        this.mGenderAgeKey = in.readInt();
        this.mFavorItemCount = in.readInt();
        this.mFavorEventCount = in.readInt();
        this.mBabyName = in.readString();
        this.mBabyGender = in.readInt();
        this.mBabyBirthday = in.readLong();
        this.mAvatar = in.readString();
        this.mInviteCode = in.readString();
        this.mCouponCount = in.readInt();
        this.mWaitForBackShell = in.readInt();
        this.mCouponBrandCnt = in.readInt();
        this.mUserLabel = in.readString();
        this.mServiceLink = in.readString();
        this.mGender = in.readInt();
        this.mBirthDay = in.readLong();
        this.mIntroduce = in.readString();
        this.mGradeName = in.readString();
        this.mPlusLevel = in.readInt();
    }

    /**
     * Static creator that Android uses to rebuild single instances and arrays from a Parcel.
     */
    public static final android.os.Parcelable.Creator<MinebexUserInfo> CREATOR = new android.os.Parcelable.Creator<MinebexUserInfo>() {
        public MinebexUserInfo createFromParcel(Parcel source) {
            return new MinebexUserInfo(source);
        }

        public MinebexUserInfo[] newArray(int size) {
            return new MinebexUserInfo[size];
        }
    };
}
