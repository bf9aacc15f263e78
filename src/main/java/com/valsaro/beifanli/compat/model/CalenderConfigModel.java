/*
 * Calendar event settings parsed from JSON; getInstance builds one and accepts it only when it has
 * a usable date range.
 */
package com.valsaro.beifanli.compat.model;

import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.beifanli.base.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 日程配置
 */
public class CalenderConfigModel extends MineBexBaseModel {

    /**
     * url
     */
    public String url;

    /**
     * title
     */
    public String title;

    /**
     * notes
     */
    public String notes;

    /**
     * startDate
     */
    public int startDate;

    /**
     * endDate
     */
    public int endDate;

    /**
     * alertDate
     */
    public int alertDate;

    public static CalenderConfigModel getInstance(JSONObject jsonObject) {
        try {
            CalenderConfigModel data = JsonUtils.fromJson(jsonObject.toString(), CalenderConfigModel.class);
            // Both dates must be positive: a startDate of 0 or a missing endDate returns null.
            // Null input, a parse error or a null parse result also end in null through the catch.
            // alertDate is not checked.
            if (data.endDate > 0 && data.startDate > 0) {
                return data;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
