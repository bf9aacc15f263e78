/*
 * Queries the balance pay password status with a fixed platform URL parameter. The reply parses
 * into the nested PswdStatusCheckData, whose data holds the no-password amount limit as a string
 * and the no-password status as an int.
 */
package com.valsaro.beifanli.mine.settings.request;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.net.BaseApiRequest;

public class BalancePayPswdStatusCheckRequest
        extends BaseApiRequest<BalancePayPswdStatusCheckRequest.PswdStatusCheckData> {

    public BalancePayPswdStatusCheckRequest() {
        setApiMethod("minebex.module.trade.pay.pwd.status.check");
        // platform goes into the URL query, not the request body.
        mUrlParams.put("platform", "beidian");
    }

    public static class PswdStatusCheckData extends MineBexBaseModel {

        @SerializedName("message")
        public String message;
        @SerializedName("success")
        public boolean success;
        @SerializedName("data")
        public Data data;
    }

    public static class Data extends MineBexBaseModel {

        @SerializedName("no_pwd_amt_limit")
        public String noPwdAmtLimit;
        @SerializedName("no_pwd_status")
        public int noPwdStatus;
    }
}
