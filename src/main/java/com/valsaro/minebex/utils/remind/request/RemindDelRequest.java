/*
 * Builds a POST request for the reminder-delete API method, with the reply parsed as a
 * RemindResponseModel. setIid puts the iid body parameter and returns the request for chaining.
 */
package com.valsaro.minebex.utils.remind.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.remind.model.RemindResponseModel;

public class RemindDelRequest extends BaseApiRequest<RemindResponseModel> {

    public RemindDelRequest() {
        setApiMethod("minebex.user.favor.remind.delete");
        setRequestType(NetRequest.RequestType.POST);
    }

    public RemindDelRequest setIid(int iid) {
        mEntityParams.put("iid", iid);
        return this;
    }

}
