/*
 * Builds a POST request for the API method rebate.layout.record, which records a layout scene and
 * a backflow scene and is parsed as CommonData. Each setter puts its value into the entity params.
 */
package com.valsaro.minebex.videoads.request;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

public class DownloadRecordRequest extends BaseApiRequest<CommonData> {

    public DownloadRecordRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("rebate.layout.record");
    }

    /**
     * Setters return this, so calls can be chained before dispatch.
     */
    public DownloadRecordRequest setLayoutScene(String layoutScene) {
        mEntityParams.put("layoutScene", layoutScene);
        return this;
    }

    public DownloadRecordRequest setBackflowScene(String backflowScene) {
        mEntityParams.put("backflowScene", backflowScene);
        return this;
    }

    @Override
    protected String getHost() {
        return com.valsaro.minebex.videoads.VideoConstants.getGatewayUrl();
    }
}
