package com.valsaro.minebex.im.request;

import com.valsaro.minebex.im.immodel.IMShieldUserList;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

/**
 * GET request for the user's shield list through the API method set below, built with page 1 and
 * 100 items per page. The setters write URL parameters and return the request so calls can be
 * chained.
 */
public class GetShieldUsersRequest extends BaseApiRequest<IMShieldUserList> {

    private static final int DEFAULT_PAGE_SIZE = 100;

    public GetShieldUsersRequest() {
        setApiMethod("minebex.im.user.correlate.info.get");
        setRequestType(NetRequest.RequestType.GET);
        setPage(1);
        setPageSize(DEFAULT_PAGE_SIZE);
    }

    public GetShieldUsersRequest setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }

    public GetShieldUsersRequest setPageSize(int pageSize) {
        mUrlParams.put("page_size", pageSize);
        return this;
    }
}
