/*
 * Builds a POST request to the trade pay API method, whose response is parsed into AliPayData.
 * setPayParam encrypts the parameter string before storing it and returns the request for
 * chaining.
 */
package com.valsaro.minebex.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.request.model.AliPayData;
import com.valsaro.minebex.utils.SecurityUtils;

/**
 * 支付宝支付
 */
public class GetBizPayRequestByAlipay extends BaseApiRequest<AliPayData> {
    public GetBizPayRequestByAlipay() {
        setApiMethod("minebex.module.trade.biz.pay");
        setRequestType(NetRequest.RequestType.POST);
    }

    public GetBizPayRequestByAlipay setPayParam(String payParams) {
        // If encryption throws, only the stack trace is printed and pay_param stays unset, yet the
        // request is still returned.
        try {
            mEntityParams.put("pay_param", SecurityUtils.encrypt(payParams));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
