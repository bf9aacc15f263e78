/*
 * Logs the user out with a GET to the logout method; only the generic CommonData reply is parsed.
 */
package com.valsaro.beifanli.mine.settings.request;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

public class LogoutRequest extends BaseApiRequest<CommonData> {

    public LogoutRequest() {
        setApiMethod("beidian.user.logout");
        setRequestType(NetRequest.RequestType.GET);
    }
}
