/*
 * Builds and sends the click analytics event for an item: it copies the caller's analytics map,
 * adds region, title, target, item id and track data, and reports it under one fixed event name
 * through PageTracker.
 */
package com.valsaro.minebex.bizview.util;

import android.text.TextUtils;

import com.valsaro.minebex.analyse.PageTracker;

import java.util.HashMap;

/**
 * desc:埋点 事件上报
 */

public class ClickTrackUtils {
    public static void trackItemClick(HashMap<String, Object> analyseMap, String region, String title, String target, int itemId, String itemTrackData) {
        // A new map keeps the caller's analytics map unchanged; keys added afterwards overwrite
        // copied ones with the same name.
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(analyseMap);
        if (!TextUtils.isEmpty(region)) {
            map.put("region", region);
        }
        // Title and target are always added, even when null or empty.
        map.put("title", title);
        map.put("target", target);
        // -1 means no item, so item_id is left out; any other value, including 0, is sent.
        if (itemId != -1) {
            map.put("item_id", itemId);
        }
        if (!TextUtils.isEmpty(itemTrackData)) {
            map.put("item_track_data", itemTrackData);
        }
        sendEvent(map);
    }

    /**
     * Every event from this class goes under the same event name, whatever map is passed.
     */
    public static void sendEvent(HashMap<String, Object> map) {
        PageTracker.getInstance().sendEvent("全部商品_点击", map);
    }
}
