/*
 * The city the user switched to, as kept in preferences (JSON).
 */
package com.valsaro.minebex.utils.location;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.utils.GsonUtils;

public class UserLocationModel {
    @SerializedName("city_name")
    public String cityName;

    @SerializedName("city_code")
    public int cityCode;

    public UserLocationModel(String cityName, int cityCode) {
        this.cityName = cityName;
        this.cityCode = cityCode;
    }

    public String toJsonString() {
        return GsonUtils.getGson().toJson(this);
    }
}
