/*
 * Builds a POST API request whose method name depends on the caller's source, with dev_box as an
 * entity parameter.
 */
package com.calnerex.beidai.api.request;

import android.text.TextUtils;

import com.valsaro.minebex.hbhotplugui.model.CommonModel;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

public class TDUploadRequest extends BaseApiRequest<CommonModel> {

    public TDUploadRequest(String source) {
        // Only an exact match selects the first method; any other source, null included, selects
        // the second.
        if (TextUtils.equals(source, "beidian")) {
            setApiMethod("beidian.outer.info.upload");
        } else {
            setApiMethod("minebex.outer.info.upload");
        }
        setRequestType(NetRequest.RequestType.POST);
    }

    public TDUploadRequest setDevBox(String devBox) {
        mEntityParams.put("dev_box", devBox);
        // Returns this so that calls can be chained.
        return this;
    }
}
