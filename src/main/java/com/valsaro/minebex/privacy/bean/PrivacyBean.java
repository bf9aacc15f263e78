/*
 * Response of rebate.privacy.policy.get (and of the bundled asset): {success, message, data}, data
 * being the PrivacyPolicy.
 */
package com.valsaro.minebex.privacy.bean;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class PrivacyBean extends MineBexBaseModel {

    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private PrivacyPolicy data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public PrivacyPolicy getData() {
        return data;
    }
}
