/*
 * The reminders a user has set, as stored (JSON) in preferences.
 */
package com.valsaro.minebex.utils.remind.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class RemindEvents {
    @SerializedName("events")
    public List<RemindEvent> events = new ArrayList<>();

    public String toJsonString() {
        return GsonUtils.toJson(this);
    }
}
