/*
 * Builds a POST to the configured push-token API that reports a push source, its token and whether
 * push is enabled, all as entity parameters.
 */
package com.valsaro.minebex.push;

import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

/**
 * 上报push token
 */
public class PushTokenRequest extends BaseApiRequest<CommonData>{

    public PushTokenRequest(String push_src, String token, boolean enable) {
        setApiMethod(MinebexConfig.pushTokenApi);
        setRequestType(NetRequest.RequestType.POST);
        mEntityParams.put("push_src", push_src);
        mEntityParams.put("token", token);
        // The flag goes out as the string "1" or "0".
        mEntityParams.put("enable", enable ? "1" : "0");
    }
}
