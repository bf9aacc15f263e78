/*
 * Builds a GET call to beifanli.home.get whose response is parsed into HomeModelBean; chained
 * setters store page and pageSize in mUrlParams.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.home.model.HomeModelBean;

/**
 * 首页数据
 */
public class HomeDataRequest extends BaseApiRequest<HomeModelBean> {

    public HomeDataRequest() {
        setRequestType(NetRequest.RequestType.GET);
        setApiMethod("beifanli.home.get");
    }

    /**
     * Returns this so calls chain; calling again replaces the earlier page value.
     */
    public HomeDataRequest setPage(int p) {
        mUrlParams.put("page", p);
        return this;
    }

    public HomeDataRequest setPageSize(int num) {
        mUrlParams.put("pageSize", num);
        return this;
    }
}
