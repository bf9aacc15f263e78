/*
 * The WeChat Pay order the backend prepared, as the WeChat SDK's PayReq takes it.
 */
package com.valsaro.minebex.trade.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * Gson fills each field from the JSON key named in its SerializedName; Expose counts only for a
 * Gson built to skip fields without it.
 */
public class WeixinPrepay extends MineBexBaseModel {

    @Expose
    @SerializedName("appid")
    public String appId;

    @Expose
    @SerializedName("partnerid")
    public String partnerId;

    @Expose
    @SerializedName("prepayid")
    public String prepayId;

    @Expose
    @SerializedName("noncestr")
    public String nonceStr;

    @Expose
    @SerializedName("timestamp")
    public long timeStamp;

    /**
     * The JSON key "package" is a Java keyword and cannot be a field name, hence packageValue.
     */
    @Expose
    @SerializedName("package")
    public String packageValue;

    @Expose
    @SerializedName("sign")
    public String sign;
}
