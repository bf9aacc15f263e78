/*
 * Bare reply to a setting write: only the success flag and the message are read.
 */
package com.valsaro.beifanli.mine.settings.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class SettingInfoSetModel extends MineBexBaseModel {
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("success")
    public boolean success;
}
