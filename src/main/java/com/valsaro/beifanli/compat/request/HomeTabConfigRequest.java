/*
 * GET request with no parameters for the home page's base tab configuration, whose reply is parsed
 * into HomeTabConfigResponse.
 */
package com.valsaro.beifanli.compat.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.compat.model.HomeTabConfigResponse;

public class HomeTabConfigRequest extends BaseApiRequest<HomeTabConfigResponse> {
    public HomeTabConfigRequest() {
        setRequestType(NetRequest.RequestType.GET);
        setApiMethod("rebate.home.base.tab.get");
    }
}
