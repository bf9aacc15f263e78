/*
 * POST request to the minebex.request.verify API, carrying the value plus the ErrorData exception
 * type and type as entity parameters.
 */
package com.valsaro.minebex.net;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.netlibrary.NetRequest;

public class VerifyRequest extends BaseApiRequest<CommonData> {

    public VerifyRequest(String value, ErrorData errordata) {
        setApiMethod("minebex.request.verify");
        setRequestType(NetRequest.RequestType.POST);
        mEntityParams.put("value", value);
        // errordata must not be null, since its fields are read directly.
        mEntityParams.put("exception_type", errordata.exception_type);
        mEntityParams.put("type", errordata.type);
    }
}
