/*
 * Holds one coupon as parsed by Gson from the server's field names and as passed between
 * components through a Parcel. The Parcel constructor and writeToParcel must handle the fields in
 * the same order and types, since Parcel data carries no field names; a mismatch would shift every
 * later value.
 */
package com.calnerex.beidai.coupon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Coupon implements Parcelable {
    @SerializedName("coupon_id")
    public long coupon_id;
    @SerializedName("coupon_name")
    public String coupon_name;
    @SerializedName("coupon_limit")
    public String coupon_limit;
    @SerializedName("coupon_time")
    public String coupon_time;
    @SerializedName("coupon_time_desc")
    public String coupon_time_desc;
    @SerializedName("coupon_status")
    public int coupon_status;
    @SerializedName("coupon_valid")
    public boolean coupon_valid;
    @SerializedName("coupon_type_desc")
    public String coupon_type_desc;
    @SerializedName("coupon_tag")
    public String coupon_tag;
    @SerializedName("is_consumer_coupon")
    public boolean isConsumerCoupon;
    @SerializedName("coupon_detail")
    public List<String> coupon_detail;
    @SerializedName("coupon_type")
    public int coupon_type;
    @SerializedName("target")
    public String target;
    /**
     * 下列字段不是网络数据
     */
    public transient String coupon_detail_string;
    public transient boolean isDetailOpen;

    /**
     * Fields are read in exactly the order writeToParcel writes them; coupon_detail_string and
     * isDetailOpen are not in the parcel, so a rebuilt copy holds null and false for them.
     */
    protected Coupon(Parcel in) {
        coupon_id = in.readLong();
        coupon_name = in.readString();
        coupon_limit = in.readString();
        coupon_time = in.readString();
        coupon_time_desc = in.readString();
        coupon_detail = in.createStringArrayList();
        coupon_status = in.readInt();
        // Booleans travel as one byte each: any nonzero byte reads as true, and writeToParcel
        // writes 1 or 0.
        coupon_valid = in.readByte() != 0;
        isConsumerCoupon = in.readByte() != 0;
        coupon_type_desc = in.readString();
        coupon_tag = in.readString();
        target = in.readString();
        coupon_type = in.readInt();
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(coupon_id);
        dest.writeString(coupon_name);
        dest.writeString(coupon_limit);
        dest.writeString(coupon_time);
        dest.writeString(coupon_time_desc);
        // writeStringList pairs with createStringArrayList on the read side, so a null
        // coupon_detail comes back null.
        dest.writeStringList(coupon_detail);
        dest.writeInt(coupon_status);
        dest.writeByte((byte) (coupon_valid ? 1 : 0));
        dest.writeByte((byte) (isConsumerCoupon ? 1 : 0));
        dest.writeString(coupon_type_desc);
        dest.writeString(coupon_tag);
        dest.writeString(target);
        dest.writeInt(coupon_type);
    }
}
