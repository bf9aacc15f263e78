/*
 * Builds a POST call to beifanli.home.category.get, parsed into HomeTabBean, with page and
 * pageSize in mEntityParams.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.home.model.HomeTabBean;

/**
 * 首页类目tab
 */
public class HomeTabRequest extends BaseApiRequest<HomeTabBean> {

    public HomeTabRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("beifanli.home.category.get");
    }

    /**
     * Unlike HomeDataRequest, paging goes into mEntityParams, not mUrlParams.
     */
    public HomeTabRequest setPage(int p) {
        mEntityParams.put("page", p);
        return this;
    }

    public HomeTabRequest setPageSize(int num) {
        mEntityParams.put("pageSize", num);
        return this;
    }
}
