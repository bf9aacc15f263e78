/*
 * POST request for a mall tool's detail; the tool is chosen by the id given to setId.
 */
package com.valsaro.beifanli.compat.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.compat.model.MallTollResponse;

/**
 * 工具详情接口
 *
 */

public class MallToolRequest extends BaseApiRequest<MallTollResponse> {

    public MallToolRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("beifanli.mall.detail");
    }

    /**
     * Returns this so calls can chain; a second call replaces the earlier id in the entity
     * parameters.
     */
    public MallToolRequest setId(String id) {
        mEntityParams.put("id", id);
        return this;

    }


}
