/*
 * The public IP lookup's envelope: a code (0 for success) and the IpInfo under "data".
 */
package com.minebex.common.analyse.bean;

import com.google.gson.annotations.SerializedName;

public class IpResult {
    @SerializedName("code")
    public int mCode;
    @SerializedName("data")
    public IpInfo mInfo;
}
