/*
 * Builds a paged request for the coupon list API method: the constructor fixes the method name and
 * the required coupon_status URL parameter, and each with* call adds one optional URL parameter
 * and returns the same request, so calls can be chained.
 */
package com.calnerex.beidai.coupon.request;

import com.calnerex.beidai.coupon.model.CouponListResult;
import com.valsaro.minebex.frame.model.PageRequest;

public class BdCouponListGetRequest extends PageRequest<CouponListResult> {

    public BdCouponListGetRequest(int coupon_status) {
        setApiMethod("minebex.module.finance_beidai.coupon.list");
        mUrlParams.put("coupon_status", coupon_status);
    }

    public BdCouponListGetRequest withChannel(String s) {
        mUrlParams.put("channel", s);
        return this;
    }

    public BdCouponListGetRequest withAmount(String amount) {
        mUrlParams.put("amount", amount);
        return this;
    }

    public BdCouponListGetRequest withFrom(String from) {
        mUrlParams.put("from", from);
        return this;
    }
}
