/*
 * Carries the chosen coupon to EventBus subscribers; null means no coupon.
 */
package com.calnerex.beidai.coupon.event;

import com.calnerex.beidai.coupon.model.Coupon;

/***
 * 记录优惠券选择结果的model
 */
public class CouponSelectEvent {

    public Coupon coupon;
    public CouponSelectEvent(Coupon coupon) {
        this.coupon = coupon;
    }
}
