/*
 * Builds a GET call to rebate.home.get with no parameters; the response is parsed into
 * HomeDataokeModelBean.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.home.model.HomeDataokeModelBean;

/**
 * 首页数据
 */
public class HomeDataokeDataRequest extends BaseApiRequest<HomeDataokeModelBean> {

    public HomeDataokeDataRequest() {
        setRequestType(NetRequest.RequestType.GET);
        setApiMethod("rebate.home.get");
    }
}
