/*
 * Builds a GET to beifanli.share.detail that returns a PdtShareModel. Each with method puts one
 * URL parameter and returns this, so the calls can be chained before the request is sent.
 */
package com.valsaro.beifanli.base.request;

import android.text.TextUtils;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.base.model.PdtShareModel;

/**
 * 分享Request
 */
public class PdtShareGetRequest extends BaseApiRequest<PdtShareModel> {

    public PdtShareGetRequest(){
        setRequestType(NetRequest.RequestType.GET);
        setApiMethod("beifanli.share.detail");
    }

    /**
     * Empty or null values are skipped, so the parameter is left out rather than sent blank;
     * withTaobaoCode, withClickUrl and withCoupon follow the same rule.
     */
    public PdtShareGetRequest withPlatformSource(String platformSource){
        if (!TextUtils.isEmpty(platformSource))
            mUrlParams.put("platformSource", platformSource);
        return this;
    }

    /**
     * The item id is put without any check, unlike the string setters that skip empty input.
     */
    public PdtShareGetRequest withItemId(String itemId){
        mUrlParams.put("itemId", itemId);
        return this;
    }

    public PdtShareGetRequest withTaobaoCode(String taobaoCode){
        if(!TextUtils.isEmpty(taobaoCode))
            mUrlParams.put("taobaoCode", taobaoCode);
        return this;
    }

    public PdtShareGetRequest withClickUrl(String clickUrl){
        if(!TextUtils.isEmpty(clickUrl))
            mUrlParams.put("clickUrl", clickUrl);
        return this;
    }

    /**
     * The int parameters have no guard, so 0 is sent like any other value.
     */
    public PdtShareGetRequest withShareProfit(int shareProfit){
        mUrlParams.put("shareProfit", shareProfit);
        return this;
    }


    public PdtShareGetRequest withItemPrice(int itemPrice){
        mUrlParams.put("itemPrice", itemPrice);
        return this;
    }

    public PdtShareGetRequest withDiscountPrice(int itemDiscountPrice){
        mUrlParams.put("itemDiscountPrice", itemDiscountPrice);
        return this;
    }

    public PdtShareGetRequest withCoupon(String coupon){
        if(!TextUtils.isEmpty(coupon))
            mUrlParams.put("coupon", coupon);
        return this;
    }
}
