/*
 * Builds a POST validation request with a fixed type of 1 and the given face URL, lets the caller
 * merge extra string parameters, and sends it to its own host rather than the inherited one.
 */
package com.megvii.idcardlib.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

import java.util.HashMap;
import java.util.Map;

public class IdCardValidateRequest extends BaseApiRequest<String> {

    public IdCardValidateRequest(String faceUrl) {
        setApiMethod("finance.beidai.idcard.validate");
        setRequestType(NetRequest.RequestType.POST);
        mEntityParams.put("type", 1);
        mEntityParams.put("face_url", faceUrl);
    }

    public void putExtraParams(HashMap<String, String> params) {
        // A null or empty map leaves the parameters as they are; a key equal to an existing one,
        // such as type or face_url, overwrites it.
        if (params == null || params.size() == 0) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            this.mEntityParams.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    protected String getHost() {
        return "https://api.service.example/gateway/route";
    }
}
