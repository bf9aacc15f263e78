/*
 * Process-wide singleton that keeps two kinds of location in one SharedPreferences file. The
 * detected location (province, realCity, district, latitude, longitude) sits under separate keys,
 * and the user-chosen city (cityName, cityCode) is stored as a single JSON model.
 * ensureInitialized loads both once, updateLocation and updateCity change the fields and write
 * them back, and the getters only read the fields. Until ensureInitialized runs, the getters
 * return defaults: null strings and zeros.
 */
package com.valsaro.minebex.utils.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.GsonUtils;

/**
 * 位置信息的保存和获取<br/>
 * 地址信息<br/>
 * 经纬度信息<br/>
 */
public class LocationManager {

    private String province;
    private String realCity;

    /**
     * cityName and cityCode hold the chosen city from the JSON model, separate from realCity,
     * which comes from updateLocation.
     */
    private String cityName;

    public int getCityCode() {
        return cityCode;
    }

    private int cityCode;

    private String district;

    private static final String locationPrefsName = "user_location_settings";
    private static final String locationJsonKey = "user_location_key";


    // 缓存的地址及经纬度
    private static final String cacheProvinceKey = "user_cache_province_key";
    private static final String cacheCityKey = "user_cache_city_key";
    private static final String cacheDistrictKey = "user_cache_district_key";
    private static final String cacheLatKey = "user_cache_lat_key";
    private static final String cacheLonKey = "user_cache_lon_key";

    private double longitude = 0;
    private double latitude = 0;
    private boolean initialized = false;

    private LocationManager() {
    }

    /**
     * Only the first call reads preferences; later calls do nothing, so values that other code
     * writes to the file afterwards are not picked up.
     */
    public void ensureInitialized() {
        if (!initialized) {
            restoreFromModel();
            initialized = true;
        }
    }

    private void restoreFromModel() {
        UserLocationModel userLocationModel = readSavedModel();
        // The cached location is loaded before the null check, so coordinates and address come
        // back even when no city model was saved; with no model, cityCode and cityName keep their
        // current values.
        loadCachedLocation();
        if (null == userLocationModel) {
            return;
        }
        cityCode = userLocationModel.cityCode; // 缓存中的切城code
        cityName = userLocationModel.cityName; // 缓存中的切城name
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes it a single instance.
     */
    private static class InstanceHolder {
        private static final LocationManager INSTANCE = new LocationManager();
    }

    public static LocationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void updateLocation(double latitude, double longitude,
                               String province, String city, String district) {

        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.realCity = city;
        this.district = district;
        saveCachedLocation();
    }

    /**
     * The name changes when it differs under the null-safe TextUtils.equals, and a code of 0 is
     * ignored. Starting from ("A", 5), updateCity("A", 0) saves nothing, while updateCity("B", 0)
     * saves ("B", 5).
     */
    public void updateCity(String city, int cityCode) {
        boolean updated = false;
        if (!TextUtils.equals(cityName, city)) {
            cityName = city;
            updated = true;
        }
        if (cityCode != this.cityCode && cityCode != 0) {
            this.cityCode = cityCode;
            updated = true;
        }
        if (updated) {
            // 保存最新的
            saveCityModel(city, this.cityCode);
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCityName() {
        // 如果切换过城市以切换过的为准
        return cityName;
    }

    public String getRealCity() {
        return realCity;
    }

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }

    private static UserLocationModel readSavedModel() {
        SharedPreferences prefs = AppGlobals.getApplication().getSharedPreferences(locationPrefsName, Context.MODE_PRIVATE);
        String jsonStr = prefs.getString(locationJsonKey, "");
        return GsonUtils.fromJsonSafe(jsonStr, UserLocationModel.class);
    }

    /**
     * Replaces the whole JSON entry; apply writes asynchronously.
     */
    private static void saveCityModel(String city, int cityCode) {
        SharedPreferences prefs = AppGlobals.getApplication().getSharedPreferences(locationPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(locationJsonKey, new UserLocationModel(city, cityCode).toJsonString());
        editor.apply();
    }

    /**
     * trim is used only for the emptiness check, so null input throws; blank input gives 0, "31.2"
     * gives 31.2, and unparsable text prints a stack trace and gives 0.
     */
    public static final double parseDoubleOrZero(String floatString) {
        if (TextUtils.isEmpty(floatString.trim())) {
            return 0;
        }
        double result = 0;
        try {
            result = Double.parseDouble(floatString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void loadCachedLocation() {
        SharedPreferences prefs = AppGlobals.getApplication().getSharedPreferences(locationPrefsName, Context.MODE_PRIVATE);
        province = prefs.getString(cacheProvinceKey, "");
        realCity = prefs.getString(cacheCityKey, "");
        district = prefs.getString(cacheDistrictKey, "");
        // Coordinates are stored as text by saveCachedLocation and parsed back here; a missing key
        // gives 0.
        longitude = parseDoubleOrZero(prefs.getString(cacheLonKey, ""));
        latitude = parseDoubleOrZero(prefs.getString(cacheLatKey, ""));
    }

    private void saveCachedLocation() {
        SharedPreferences prefs = AppGlobals.getApplication().getSharedPreferences(locationPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(cacheProvinceKey, province);
        editor.putString(cacheCityKey, realCity);
        editor.putString(cacheDistrictKey, district);
        editor.putString(cacheLonKey, String.valueOf(longitude));
        editor.putString(cacheLatKey, String.valueOf(latitude));
        editor.apply();
    }
}
