/*
 * Data model for one reminder, read and written with Gson for local storage and also carrying
 * fastjson names. Identity is the item id alone, and class ids map to a priority level that orders
 * events starting at the same time.
 */
package com.valsaro.minebex.utils.remind.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 提醒事件
 */
public class RemindEvent extends MineBexBaseModel {

    public static final String CLASS_ID_DACU = "sec_kill";
    public static final String CLASS_ID_MS_HOME = "mart_home";
    public static final String CLASS_ID_TUAN = "limit_tuan";
    private static final int LEVEL_SEC_KILL = 999;
    private static final int LEVEL_MART_HOME = 555;
    private static final int LEVEL_LIMIT_TUAN = 111;
    public static final String TYPE_TUAN = "tuan";
    public static final String TYPE_TUANLIMIT = "tuanLimit";
    public static final String TYPE_MARTSHOW = "MartShow";
    public static final String TYPE_HYBRID = "hybrid";

    /**
     * Levels by class id: sec_kill 999, mart_home 555, limit_tuan 111; any other class id counts
     * as 0.
     */
    private static final Map<String, Integer> CID_LEVEL = new HashMap<>();

    static {
        CID_LEVEL.put(CLASS_ID_DACU, LEVEL_SEC_KILL);
        CID_LEVEL.put(CLASS_ID_MS_HOME, LEVEL_MART_HOME);
        CID_LEVEL.put(CLASS_ID_TUAN, LEVEL_LIMIT_TUAN);
    }

    /**
     * 当前业务的类型，参照上方常量列表
     */
    @JSONField(name = "class_id")
    @SerializedName("class_id")
    @Expose
    public String mClassId;

    @JSONField(name = "item_id")
    @SerializedName("iid")
    @Expose
    public int mIId;

    /**
     * Gson and fastjson names differ here and on mNotifyContent: Gson uses push_title for this
     * field, while the name title means mNotifyContent in Gson but this field in fastjson.
     */
    @JSONField(name = "title")
    @SerializedName("push_title")
    @Expose
    public String mNotifyTitle;

    @JSONField(name = "alert_body")
    @SerializedName("title")
    @Expose
    public String mNotifyContent;

    @JSONField(name = "notify_text")
    @SerializedName("notify_text")
    @Expose
    public String mFloatText;

    /**
     * Seconds since the epoch; storage and alarm code multiply by 1000 before comparing with the
     * clock.
     */
    @JSONField(name = "time")
    @SerializedName("gmt_begin")
    @Expose
    public long mBeginTime;

    @SerializedName("count_down")
    public long mCountDown;

    @JSONField(name = "target")
    @SerializedName("target")
    @Expose
    public String mTarget;

    //tuan，tuanLimit，MartShow，hybrid
    @SerializedName("event_type")
    public String mType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemindEvent that = (RemindEvent) o;

        // Events with different class ids or times are equal when their iid matches, and hashCode
        // returns the same iid to stay consistent.
        return mIId == that.mIId;
    }

    @Override
    public int hashCode() {
        return mIId;
    }

    /**
     * An empty own class id never wins, and a non-empty one always beats an empty other; otherwise
     * the levels are compared strictly, so equal levels give false.
     */
    public boolean levelBiggerThan(RemindEvent event) {
        if (TextUtils.isEmpty(this.mClassId)) {
            return false;
        }
        if (TextUtils.isEmpty(event.mClassId)) {
            return true;
        }

        Integer myLevel = getOrDefault(mClassId, 0);
        Integer otherLevel = getOrDefault(event.mClassId, 0);

        return myLevel > otherLevel;
    }

    private Integer getOrDefault(String key, Integer defaultLevel) {
        Map<String, Integer> map = CID_LEVEL;
        Integer level = map.get(key);
        return map.containsKey(key) ? level : defaultLevel;
    }

}
