/*
 * Gson model for the WeChat pay response. It has the same success and message fields as
 * AliPayData, but its data is parsed into WeixinPrepay.
 */
package com.valsaro.minebex.request.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.trade.model.WeixinPrepay;

public class WxPayData extends MineBexBaseModel {

    @Expose
    @SerializedName("success")
    public boolean success;

    @Expose
    @SerializedName("data")
    public WeixinPrepay data;

    @Expose
    @SerializedName("message")
    public String message;
}
