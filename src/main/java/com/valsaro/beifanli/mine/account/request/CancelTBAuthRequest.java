/*
 * Builds a POST request with no parameters to the "beifanli.tbk.auth.cancel" API method, whose
 * reply is parsed into a CommonResponse.
 */
package com.valsaro.beifanli.mine.account.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.mine.account.model.CommonResponse;

/**
 * 取消淘宝授权
 */
public class CancelTBAuthRequest extends BaseApiRequest<CommonResponse> {
    public CancelTBAuthRequest() {
        setApiMethod("beifanli.tbk.auth.cancel");
        setRequestType(NetRequest.RequestType.POST);
    }
}
