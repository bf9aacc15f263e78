/*
 * POST request that reports the newcomer task as finished; it adds no parameters and its reply is
 * parsed into HomeNewerTaskAwardResponse.
 */
package com.valsaro.beifanli.compat.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.compat.model.HomeNewerTaskAwardResponse;

/**
 * 新手奖励完成接口
 */
public class HomeNewerTaskAwardRequest extends BaseApiRequest<HomeNewerTaskAwardResponse> {
    public HomeNewerTaskAwardRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("rebate.newer.task.finish");
    }
}
