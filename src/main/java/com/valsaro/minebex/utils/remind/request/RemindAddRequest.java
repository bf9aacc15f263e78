/*
 * Builds a POST request for the reminder-add API method, with the reply parsed as a
 * RemindResponseModel. setIid stores the iid body parameter and returns this for chaining.
 */
package com.valsaro.minebex.utils.remind.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.remind.model.RemindResponseModel;

public class RemindAddRequest extends BaseApiRequest<RemindResponseModel> {

    public RemindAddRequest() {
        setApiMethod("minebex.user.favor.remind.add");
        setRequestType(NetRequest.RequestType.POST);
    }

    public RemindAddRequest setIid(int iid) {
        mEntityParams.put("iid", iid);
        return this;
    }

}
