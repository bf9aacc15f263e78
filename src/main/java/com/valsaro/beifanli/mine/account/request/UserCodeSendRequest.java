/*
 * Builds a POST request to "minebex.bbinput.code.send" that asks for a verification code. The
 * chained setters put tel and key into the body params, and the reply is parsed as CommonData.
 */
package com.valsaro.beifanli.mine.account.request;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

public class UserCodeSendRequest extends BaseApiRequest<CommonData> {

    public UserCodeSendRequest() {
        setApiMethod("minebex.bbinput.code.send");
        setRequestType(NetRequest.RequestType.POST);
    }


    public UserCodeSendRequest setTel(String tel) {
        mEntityParams.put("tel", tel);
        return this;
    }

    public UserCodeSendRequest setKey(String key) {
        mEntityParams.put("key", key);
        return this;
    }

}
