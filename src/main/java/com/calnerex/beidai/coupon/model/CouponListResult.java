/*
 * Wraps the coupon list response: Gson fills data, message and success, and getList exposes the
 * nested coupon_list to list-based paging code.
 */
package com.calnerex.beidai.coupon.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.frame.model.ListModel;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

public class CouponListResult extends MineBexBaseModel implements ListModel<Coupon> {

    @SerializedName("data")
    public CouponListData mCouponData;
    @SerializedName("message")
    public String message;
    @SerializedName("success")
    public boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public List<Coupon> getList() {
        // Returns null, not an empty list, when the response has no data object; a data object
        // without coupon_list also yields null.
        if (mCouponData == null) {
            return null;
        }
        return mCouponData.couponList;
    }

    public static class CouponListData {
        @SerializedName("coupon_list")
        public List<Coupon> couponList;
        @SerializedName("nav_list")
        public List<String> navList;
    }
}
