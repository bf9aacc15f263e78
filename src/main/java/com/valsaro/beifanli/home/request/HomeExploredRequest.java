/*
 * Builds a POST call to rebate.home.exposure that reports an event on a product, parsed into
 * ExplosureBean. The constructor fills in the network flag, and the chained setters add productId,
 * event, location and eventValue to mEntityParams.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.NetUtils;
import com.valsaro.beifanli.home.model.ExplosureBean;

public class HomeExploredRequest extends BaseApiRequest<ExplosureBean> {
    public HomeExploredRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("rebate.home.exposure");
        // Wi-Fi state is read once here, so the value sent is 1 or 0 as it was when the request
        // was built, not when it is sent.
        mEntityParams.put("isWifi", NetUtils.isWifiConnected(AppGlobals.getApplication()) ? 1 : 0);
    }

    public HomeExploredRequest setProductId(String productId) {
        mEntityParams.put("productId", productId);
        return this;
    }

    public HomeExploredRequest setEvent(String event) {
        mEntityParams.put("event", event);
        return this;
    }

    public HomeExploredRequest setLocation(String location) {
        mEntityParams.put("location", location);
        return this;
    }

    public HomeExploredRequest setEventValue(String eventValue) {
        mEntityParams.put("eventValue", eventValue);
        return this;
    }
}
