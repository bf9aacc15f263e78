/*
 * One way of pulling the remote config (type, e.g. "polling") and its interval in seconds.
 */
package com.valsaro.minebex.config;

import com.google.gson.annotations.SerializedName;

public class ConfigPullInfo {

    @SerializedName("type")
    public String type;

    @SerializedName("interval")
    public int interval;
}
