/*
 * Builds a POST request for the API method set in the constructor, with the reply parsed as a
 * RemindResponseModel. Each of the three setters puts one body parameter into mEntityParams and
 * returns this, so calls can be chained before the request is sent.
 */
package com.valsaro.minebex.utils.remind.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.remind.model.RemindResponseModel;

public class RemindAddCouponTakeRequest extends BaseApiRequest<RemindResponseModel> {

    public RemindAddCouponTakeRequest() {
        setApiMethod("minebex.martshow.user.favor.remind.add");
        setRequestType(NetRequest.RequestType.POST);
    }

    public RemindAddCouponTakeRequest setIid(int iid) {
        mEntityParams.put("iid", iid);
        return this;
    }

    public RemindAddCouponTakeRequest setActivityId(String iid) {
        mEntityParams.put("activity_id", iid);
        return this;
    }

    public RemindAddCouponTakeRequest setCouponType(int iid) {
        mEntityParams.put("coupon_type", iid);
        return this;
    }
}
