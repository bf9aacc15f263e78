/*
 * Builds a POST request with no parameters to "beifanli.update.privacy", whose reply is parsed
 * into a CommonResponse; callers add nothing before sending.
 */
package com.valsaro.beifanli.mine.account.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.mine.account.model.CommonResponse;

/**
 *更新隐私授权信息
 **/
public class UpdatePrivacyGrantRequest extends BaseApiRequest<CommonResponse> {

    public UpdatePrivacyGrantRequest() {
        setApiMethod("beifanli.update.privacy");
        setRequestType(NetRequest.RequestType.POST);
    }
}
