/*
 * Builds a POST request to the same pay API method as the Alipay variant, but parses the response
 * into WxPayData. setPayParam stores the encrypted parameters under pay_param and returns the
 * request for chaining.
 */
package com.valsaro.minebex.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.request.model.WxPayData;
import com.valsaro.minebex.utils.SecurityUtils;

/**
 * 微信支付
 */
public class GetBizPayRequestByWxpay extends BaseApiRequest<WxPayData> {
    public GetBizPayRequestByWxpay() {
        setApiMethod("minebex.module.trade.biz.pay");
        setRequestType(NetRequest.RequestType.POST);
    }

    public GetBizPayRequestByWxpay setPayParam(String payParams) {
        // A failed encryption leaves pay_param unset, but the request is still returned.
        try {
            mEntityParams.put("pay_param", SecurityUtils.encrypt(payParams));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
