package com.valsaro.beifanli.base.analyse;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageLifeCycleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposure of a list's items on the app's recycler lists: the adapter hands each item it binds
 * (addPendingItem), the screen records the track data of each page of items it loaded
 * (recordItemPages); when the page stops, the items shown since the last report go out as one
 * "list_show" event with the page's fields, the additional params and the items' ids.
 */
public class ListExposureTracker implements PageLifeCycleListener {

    private final Map<Integer, Object> pending = new LinkedHashMap<>();
    private final Map<Object, String> trackDataByItem = new HashMap<>();
    private Map additionalParams;

    public void setAdditionalParams(Map additionalParams) {
        this.additionalParams = additionalParams;
    }

    /** reset: a first page, what was recorded before is dropped. */
    public void recordItemPages(boolean reset, String trackData, List items) {
        if (reset) {
            trackDataByItem.clear();
            pending.clear();
        }
        if (items == null) {
            return;
        }
        for (Object item : items) {
            trackDataByItem.put(item, trackData);
        }
    }

    public void addPendingItem(Object item, int position) {
        if (item != null && position >= 0) {
            pending.put(position, item);
        }
    }

    @Override
    public void onPageStart(PageInfo info) {
    }

    @Override
    public void onPageStop(PageInfo info) {
        if (pending.isEmpty() || Analyser.peekInstance() == null) {
            return;
        }
        Map m = info != null ? info.toMap() : new HashMap();
        if (additionalParams != null) {
            m.putAll(additionalParams);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Object> e : pending.entrySet()) {
            Map<String, Object> one = new HashMap<>();
            one.put("position", e.getKey());
            if (e.getValue() instanceof IdAnalyse) {
                one.put("id", ((IdAnalyse) e.getValue()).analyseId());
            }
            String trackData = trackDataByItem.get(e.getValue());
            if (trackData != null) {
                one.put("track_data", trackData);
            }
            list.add(one);
        }
        m.put("list", list);
        pending.clear();
        Analyser.peekInstance().onEventWithParams("list_show", m);
    }
}
