/*
 * Turns the method code that AutumnActivity subclasses return into a request type: 0 puts the data
 * into the URL parameters of a GET, 1 into the body of a POST, and other codes change nothing.
 */
package com.valsaro.minebex.hbautumn.request;

import com.valsaro.minebex.hbautumn.model.AutumnModel;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

import java.util.Map;

public class GetAutumnRequest<T extends AutumnModel> extends BaseApiRequest<T> {

    public void applyRequestParams(int requestType, Map<String, Object> data) {
        if (requestType == 0) {
            setRequestType(NetRequest.RequestType.GET);
            mUrlParams.putAll(data);
        } else if (requestType == 1) {
            setRequestType(NetRequest.RequestType.POST);
            mEntityParams.putAll(data);
        }
    }
}
