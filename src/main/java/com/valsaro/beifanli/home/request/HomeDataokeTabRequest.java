/*
 * Builds a POST call to rebate.home.category.get with no parameters, parsing the response into
 * HomeDataokeTabBean.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.home.model.HomeDataokeTabBean;

/**
 * 首页，品类tab
 */
public class HomeDataokeTabRequest extends BaseApiRequest<HomeDataokeTabBean> {

    public HomeDataokeTabRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("rebate.home.category.get");
    }
}
