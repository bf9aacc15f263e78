/*
 * Builds a POST request to "beifanli.auth.agree" whose reply is parsed into ConfirmBdAuthResponse;
 * setAuthType adds the body field "type" before sending.
 */
package com.valsaro.beifanli.mine.account.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.mine.account.model.ConfirmBdAuthResponse;

/**
 * 确认授权
 */
public class ConfirmAuthRequest extends BaseApiRequest<ConfirmBdAuthResponse> {

    public ConfirmAuthRequest() {
        setApiMethod("beifanli.auth.agree");
        setRequestType(NetRequest.RequestType.POST);
    }

    public void setAuthType(String type){
        mEntityParams.put("type",type);

    }

}
