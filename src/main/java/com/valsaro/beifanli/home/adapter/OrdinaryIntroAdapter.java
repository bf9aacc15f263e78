/*
 * Fills the ordinary product intro area in mFlContainer2 with the after-coupon price, the
 * struck-through original price, sale count, promotion tag and coupon cards. The card layout
 * depends on which of product.coupon and product.tljCoupon are present. With both, the two-card
 * layout shows a coupon card and a gift-money card. With just one, the single big card is styled
 * for that type. With neither, no card views are changed. A card tap sets transferPopup.isTlj and
 * calls jumpToCoupon, which asks the activity for the buy URL and sends a coupon tracking event.
 * showExpired can later grey out both cards and replace their tap handling.
 */
package com.valsaro.beifanli.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.activity.PdtDetailActivity;
import com.valsaro.beifanli.home.model.ProductDetailTem;
import com.valsaro.beifanli.interfaces.IProductDetailAdapter;

import java.util.HashMap;

public class OrdinaryIntroAdapter implements IProductDetailAdapter {
    private TextView beforeCouponPriceText;
    private TextView afterCouponPriceText;
    private TextView sellCountText;
    private TextView couponTimeText;
    private TextView couponTitleText;
    private TextView couponPriceText;
    private TextView couponUnitText;
    private TextView couponTitleTwoText;
    private TextView couponPriceTwoText;
    private TextView couponUnitTwoText;
    private TextView promotionTagText;
    private TextView couponPriceGiftMoneyText;
    private TextView couponTitleGiftMoneyText;
    private TextView couponUnitGiftMoneyText;
    private TextView tljSmallText;
    private TextView tljBigText;
    /**
     * Shared by the click handlers built in onDataLoaded and by jumpToCoupon, which always calls
     * the activity through this field.
     */
    PdtDetailActivity activity;
    private TextView couponTitleLabel;
    private TextView couponUnitLabel;
    private TextView afterCouponUnitText;
    private RelativeLayout giftMoneyLayout;
    private RelativeLayout couponLayout;
    private RelativeLayout getCouponLayout;
    private RelativeLayout getTwoCouponLayout;
    private View afterCouponDivider;
    private ProductDetailTem.ProductDetailTemData productDetail;

    public OrdinaryIntroAdapter(PdtDetailActivity pdtDetailActivity) {
        activity = pdtDetailActivity;
        // attachToRoot is true, so view is mFlContainer2 itself and every lookup below searches
        // the whole container.
        View view = LayoutInflater.from(pdtDetailActivity).inflate(R.layout.view_pdt_ordinary_introduce, activity.mFlContainer2, true);
        afterCouponUnitText = (TextView) view.findViewById(R.id.tvAfterCouponUnit);
        afterCouponPriceText = (TextView) view.findViewById(R.id.tvAfterCouponPrice);
        promotionTagText = (TextView) view.findViewById(R.id.tvPromotionTag);
        afterCouponDivider = view.findViewById(R.id.tvAfterCouponDivider);
        beforeCouponPriceText = (TextView) view.findViewById(R.id.tvBeforeCouponPrice);
        sellCountText = (TextView) view.findViewById(R.id.tvSellCount);
        couponUnitText = (TextView) view.findViewById(R.id.tvCouponUnit);
        couponPriceText = (TextView) view.findViewById(R.id.tvCouponPrice);
        couponTimeText = (TextView) view.findViewById(R.id.tvCouponTime);
        couponTitleText = (TextView) view.findViewById(R.id.tvCouponTitle);
        getCouponLayout = (RelativeLayout) view.findViewById(R.id.rlGetCoupon);
        getTwoCouponLayout = (RelativeLayout) view.findViewById(R.id.rlGetTwoCoupon);
        couponTitleTwoText = (TextView) view.findViewById(R.id.tvCouponTitleTwo);
        couponUnitTwoText = (TextView) view.findViewById(R.id.tvCouponUnitTwo);
        couponPriceTwoText = (TextView) view.findViewById(R.id.tvCouponPriceTwo);
        couponTitleGiftMoneyText = (TextView) view.findViewById(R.id.tvCouponTitleGiftMoney);
        couponPriceGiftMoneyText = (TextView) view.findViewById(R.id.tvCouponPriceGiftMoney);
        couponUnitGiftMoneyText = (TextView) view.findViewById(R.id.tvCouponUnitGiftMoney);
        // These two lookups use the same ids as couponUnitText and couponTitleText, so each pair
        // refers to one TextView. Styling either name changes the same view.
        couponUnitLabel = (TextView) view.findViewById(R.id.tvCouponUnit);
        couponTitleLabel = (TextView) view.findViewById(R.id.tvCouponTitle);
        giftMoneyLayout = (RelativeLayout) view.findViewById(R.id.rlGiftMoney);
        couponLayout = (RelativeLayout) view.findViewById(R.id.rlCoupon);
        tljSmallText = (TextView) view.findViewById(R.id.tvTljSmall);
        tljBigText = (TextView) view.findViewById(R.id.tvTljBig);
        BdUtils.setStrikeThrough(beforeCouponPriceText);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void onDataLoaded(ProductDetailTem.ProductDetailTemData data) {
        ProductDetailTem.NewerFreeActivityBean newerFreeActivityBean = data.newerFreeActivity;
        productDetail = data;
        final ProductBean product = data.productInfo;
        // The product bean is changed in place. A missing transferPopup is created with self set
        // to true, so the click handlers can always set isTlj on it.
        if (product.transferPopup == null) {
            product.transferPopup = new ProductBean.TransferPopup();
            product.transferPopup.self = true;
        }
        // The unit label next to the after-coupon price shows only when a regular coupon exists.
        if (product.coupon != null) {
            afterCouponUnitText.setVisibility(View.VISIBLE);
        } else {
            afterCouponUnitText.setVisibility(View.GONE);
        }
        afterCouponPriceText.setText(BdUtils.concatPriceText("", product.itemDiscountPrice));
        beforeCouponPriceText.setText(BdUtils.buildYenPrice(product.itemPrice));
        if (TextUtils.isEmpty(product.promotionTag)) {
            promotionTagText.setVisibility(View.GONE);
        } else {
            promotionTagText.setText(product.promotionTag);
            promotionTagText.setVisibility(View.VISIBLE);
        }
        sellCountText.setText(product.itemSaleDesc);
        // The first matching branch wins. For example, coupon non-null and tljCoupon non-null
        // selects the two-card layout. Coupon only selects the big coupon card. tljCoupon only
        // selects the big gift-money card. With neither, visibility stays as the layout defines
        // it.
        if (product.coupon != null && product.tljCoupon != null) {// 券加礼金
            getCouponLayout.setVisibility(View.GONE);
            getTwoCouponLayout.setVisibility(View.VISIBLE);
            couponPriceTwoText.setText(BdUtils.buildTwoSizePriceSpan("", product.coupon.couponMoney, 25, 20));
            // The listener goes on rlCoupon inside the two-card layout. isTlj is set to false so
            // requestBuyUrl treats the tap as the regular coupon.
            couponLayout.setOnClickListener(new View.OnClickListener() {// 领取优惠券
                @Override
                public void onClick(View v) {
                    product.transferPopup.isTlj = false;
                    jumpToCoupon(activity, product);
                }
            });
            couponTitleTwoText.setText(product.coupon.couponTitle);
            // A remainCount of 0 greys the gift-money card, hides its small label and switches to
            // the expired background. The tap handler below then ignores taps.
            if (product.tljCoupon.remainCount == 0) {
                tljSmallText.setVisibility(View.GONE);
                couponPriceGiftMoneyText.setTextColor(BdUtils.parseColor("#99999999"));
                couponTitleGiftMoneyText.setTextColor(BdUtils.parseColor("#99999999"));
                couponUnitGiftMoneyText.setTextColor(BdUtils.parseColor("#99999999"));
                giftMoneyLayout.setBackgroundResource(R.drawable.pdt_tlj_coupon_bg_small_shixiao);
            } else {
                giftMoneyLayout.setBackgroundResource(R.drawable.pdt_tlj_coupon_bg_small);
            }
            couponPriceGiftMoneyText.setText(BdUtils.buildTwoSizePriceSpan("", product.tljCoupon.couponMoney, 25, 20));
            giftMoneyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remainCount is read again when tapped, from the same product object that was
                    // bound.
                    if (product.tljCoupon.remainCount == 0)
                        return;
                    product.transferPopup.isTlj = true;
                    jumpToCoupon(activity, product);
                }
            });
            couponTitleGiftMoneyText.setText(product.tljCoupon.couponTitle);
        } else if (product.coupon != null) {
            getCouponLayout.setVisibility(View.VISIBLE);
            getTwoCouponLayout.setVisibility(View.GONE);
            // Background and colours are set explicitly in this branch, because the gift-money
            // branch and showExpired write grey styling and other backgrounds to these same views.
            getCouponLayout.setBackgroundResource(R.drawable.pdt_coupon_bg_big);
            couponPriceText.setText(BdUtils.buildTwoSizePriceSpan("", product.coupon.couponMoney, 25, 20));
            couponPriceText.setTextColor(BdUtils.parseColor("#C8571D"));
            couponUnitLabel.setTextColor(BdUtils.parseColor("#C8571D"));
            tljBigText.setTextColor(BdUtils.parseColor("#C8571D"));
            couponTitleLabel.setTextColor(BdUtils.parseColor("#D76227"));
            couponTimeText.setTextColor(BdUtils.parseColor("#D76227"));
            couponTimeText.setText(product.coupon.desc);
            getCouponLayout.setOnClickListener(new View.OnClickListener() {// 领取优惠券
                @Override
                public void onClick(View v) {
                    product.transferPopup.isTlj = false;
                    jumpToCoupon(activity, product);
                }
            });
            // With no coupon title, couponTimeText is centred vertically in the card with its top
            // and bottom margins cleared. This is done by editing its existing RelativeLayout
            // params in place.
            if (!TextUtils.isEmpty(product.coupon.couponTitle)) {
                couponTitleText.setText(product.coupon.couponTitle);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) couponTimeText.getLayoutParams();
                params.topMargin = 0;
                params.bottomMargin = 0;
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        } else if (product.tljCoupon != null) {
            // In the gift-money-only case the big card reuses the coupon views. couponTimeText
            // shows the gift desc, and the tap sets isTlj to true.
            getCouponLayout.setVisibility(View.VISIBLE);
            getTwoCouponLayout.setVisibility(View.GONE);
            couponPriceText.setText(BdUtils.buildTwoSizePriceSpan("", product.tljCoupon.couponMoney, 25, 20));
            couponTimeText.setText(product.tljCoupon.desc);
            // An exhausted gift (remainCount 0) hides the big label, greys the texts, uses the
            // expired background and makes taps do nothing.
            if (product.tljCoupon.remainCount == 0) {
                tljBigText.setVisibility(View.GONE);
                couponTimeText.setTextColor(BdUtils.parseColor("#99999999"));
                couponPriceText.setTextColor(BdUtils.parseColor("#99999999"));
                couponUnitLabel.setTextColor(BdUtils.parseColor("#99999999"));
                couponTitleLabel.setTextColor(BdUtils.parseColor("#99999999"));
                getCouponLayout.setBackgroundResource(R.drawable.pdt_tlj_coupon_bg_big_shixiao);
            } else {
                getCouponLayout.setBackgroundResource(R.drawable.pdt_tlj_coupon_bg_big);
            }
            getCouponLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product.tljCoupon.remainCount == 0)
                        return;
                    product.transferPopup.isTlj = true;
                    jumpToCoupon(activity, product);
                }
            });
            if (!TextUtils.isEmpty(product.tljCoupon.couponTitle)) {
                couponTitleText.setText(product.tljCoupon.couponTitle);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) couponTimeText.getLayoutParams();
                params.topMargin = 0;
                params.bottomMargin = 0;
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Applies the expired styling to both the big card and the gift-money card, whichever is
     * showing. A tap on the big card then shows message as a long toast. The gift-money card gets
     * an empty handler, so its taps do nothing. The listener on rlCoupon is left unchanged.
     */
    public void showExpired(final String message) {
        tljBigText.setVisibility(View.GONE);
        tljSmallText.setVisibility(View.GONE);
        getCouponLayout.setBackgroundResource(R.drawable.pdt_tlj_coupon_bg_big_shixiao);
        giftMoneyLayout.setBackgroundResource(R.drawable.pdt_tlj_coupon_bg_small_shixiao);
        couponTimeText.setTextColor(BdUtils.parseColor("#99999999"));
        couponPriceText.setTextColor(BdUtils.parseColor("#99999999"));
        couponUnitLabel.setTextColor(BdUtils.parseColor("#99999999"));
        couponTitleLabel.setTextColor(BdUtils.parseColor("#99999999"));
        couponPriceGiftMoneyText.setTextColor(BdUtils.parseColor("#99999999"));
        couponTitleGiftMoneyText.setTextColor(BdUtils.parseColor("#99999999"));
        couponUnitGiftMoneyText.setTextColor(BdUtils.parseColor("#99999999"));
        getCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showLong(message);
            }
        });
        giftMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Callers set product.transferPopup.isTlj before calling, because requestBuyUrl receives that
     * same popup object. The event "优惠券领取" carries a fixed router, the item id and the activity's
     * utm parameters.
     */
    private void jumpToCoupon(PdtDetailActivity activity, ProductBean product) {
        this.activity.requestBuyUrl(product.transferPopup);
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("router", "bfl/product/detail");
        maps.put("iid", product.itemId);
        if (this.activity instanceof PdtDetailActivity) {
            this.activity.appendUtmParams(maps);
        }
        PageTracker.getInstance().sendEvent("优惠券领取", maps);
    }
}
