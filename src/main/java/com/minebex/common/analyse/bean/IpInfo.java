/*
 * The public IP lookup's answer for this device: address, and where and by whom it is served.
 */
package com.minebex.common.analyse.bean;

import com.google.gson.annotations.SerializedName;

public class IpInfo {
    @SerializedName("ip")
    public String mIp;
    @SerializedName("country")
    public String mCountry;
    @SerializedName("region")
    public String mRegion;
    @SerializedName("city")
    public String mCity;
    @SerializedName("isp")
    public String mIsp;
}
