/*
 * Posts a token to beifanli.tbk.auth.with.token through withToken, which puts it into
 * mEntityParams without a check; the TaobaoCallbackResponse reply carries only success and
 * message.
 */
package com.valsaro.beifanli.base.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.base.model.TaobaoCallbackResponse;

public class RequestTaobaoCallbackRequest extends BaseApiRequest<TaobaoCallbackResponse> {
    public RequestTaobaoCallbackRequest(){
        setApiMethod("beifanli.tbk.auth.with.token");
        setRequestType(NetRequest.RequestType.POST);
    }

    public RequestTaobaoCallbackRequest withToken(String token){
        mEntityParams.put("token", token);
        return this;
    }
}
