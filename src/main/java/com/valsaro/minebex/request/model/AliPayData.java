/*
 * Gson model for the pay response, holding a success flag, a message and a nested DataParam with
 * the fields a client needs to launch payment. SerializedName ties each Java field to its JSON
 * key.
 */
package com.valsaro.minebex.request.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class AliPayData extends MineBexBaseModel {

    @Expose
    @SerializedName("success")
    public boolean success;

    @Expose
    @SerializedName("data")
    public DataParam data;

    @Expose
    @SerializedName("message")
    public String message;

    /**
     * Nested payment parameters. The timestamp is read as a long, and every other field is a
     * string.
     */
    public static class DataParam extends MineBexBaseModel {
        /**
         * 公众号或APPID
         */
        @Expose
        @SerializedName("appid")
        public String appId;

        /**
         * 商家号
         */
        @Expose
        @SerializedName("partnerid")
        public String partnerId;

        @Expose
        @SerializedName("prepayid")
        public String prepayId;

        /**
         * 随机数
         */
        @Expose
        @SerializedName("noncestr")
        public String nonceStr;

        /**
         * 时间戳
         */
        @Expose
        @SerializedName("timestamp")
        public long timeStamp;

        /**
         * The JSON key is package, which is a Java keyword, so the field takes a different name.
         */
        @Expose
        @SerializedName("package")
        public String packageValue;

        /**
         * 签名
         */
        @Expose
        @SerializedName("sign")
        public String sign;

        @Expose
        @SerializedName("tel")
        public String tel;

        @Expose
        @SerializedName("url")
        public String url;

        /**
         * Mapped from the withhold_sign key.
         */
        @Expose
        @SerializedName("withhold_sign")
        public String withholdSign;
    }
}
