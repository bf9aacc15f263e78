/*
 * Builds a POST request to a fixed gateway host that calls the media upload notify method, with
 * the given tasks, path and source as its entity parameters.
 */
package com.valsaro.minebex.upload.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.upload.model.NotifyModel;

public class UpyunVideoNotifyRequest extends BaseApiRequest<NotifyModel> {

    public UpyunVideoNotifyRequest(String tasks, String path, String source) {
        setApiMethod("minebex.media.upload.notify");

        mEntityParams.put("tasks", tasks);
        mEntityParams.put("path", path);
        mEntityParams.put("source", source);
        setRequestType(NetRequest.RequestType.POST);
    }

    @Override
    protected String getHost() {
        return "http://api.shop.example/yeb_gw/route";
    }

}
