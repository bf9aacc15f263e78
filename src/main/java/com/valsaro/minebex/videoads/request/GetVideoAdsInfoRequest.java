/*
 * Builds a GET request for rebate.fish.video.get that returns an AdsModel. The app name is always
 * sent as a URL parameter, and setSceneId adds the scene to the query.
 */
package com.valsaro.minebex.videoads.request;

import com.valsaro.minebex.AppConfig;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.videoads.model.AdsModel;

public class GetVideoAdsInfoRequest extends BaseApiRequest<AdsModel> {

    public GetVideoAdsInfoRequest() {

        setRequestType(NetRequest.RequestType.GET);
        setApiMethod("rebate.fish.video.get");
        mUrlParams.put("appName", AppConfig.appName);
    }

    public GetVideoAdsInfoRequest setSceneId(String sceneId) {
        mUrlParams.put("sceneId", sceneId);
        return this;
    }

    @Override
    protected String getHost() {
        return com.valsaro.minebex.videoads.VideoConstants.getGatewayUrl();
    }
}
