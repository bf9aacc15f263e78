/*
 * Plain holder for one location result: a requestCode alongside province, city, district, latitude
 * and longitude, all public fields filled by the single constructor.
 */
package com.valsaro.minebex.utils.location;

/**
 * 定位信息结果
 */
public class LocationInfo {

    public int requestCode;
    public String province;
    public String city;
    public String district;
    public double latitude;
    public double longitude;

    public LocationInfo(int requestCode, String province, String city, String district, double latitude, double longitude) {
        this.requestCode = requestCode;
        this.province = province;
        this.city = city;
        this.district = district;

        this.latitude = latitude;
        this.longitude = longitude;
    }
}
