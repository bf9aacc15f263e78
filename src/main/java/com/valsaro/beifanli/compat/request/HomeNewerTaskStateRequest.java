/*
 * POST request with no parameters that fetches the newcomer welfare tab state; the constructor
 * fixes both the method and the API name, so callers only send it.
 */
package com.valsaro.beifanli.compat.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.compat.model.HomeNewerTaskStateResponse;

/**
 * 新手任务状态接口
 */
public class HomeNewerTaskStateRequest extends BaseApiRequest<HomeNewerTaskStateResponse> {
    public HomeNewerTaskStateRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("rebate.newer.welfare.tab.info.show");
    }
}
