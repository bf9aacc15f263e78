/*
 * Builds a GET call to rebate.newer.welfare.activity.trigger with no parameters; the reply is
 * parsed into the generic CommonData.
 */
package com.valsaro.beifanli.home.request;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

public class NewerWelfareTriggerRequest extends BaseApiRequest<CommonData> {
    public NewerWelfareTriggerRequest() {
        setRequestType(NetRequest.RequestType.GET);
        setApiMethod("rebate.newer.welfare.activity.trigger");
    }
}
