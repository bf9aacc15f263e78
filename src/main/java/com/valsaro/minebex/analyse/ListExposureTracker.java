/*
 * Reports which list items became visible on a PullToRefreshListView and sends a list_show event
 * when a page stops. Trackers for the same list view and position key share one start counter and
 * one exposed-id map through static weak maps, so one instance continues where another stopped;
 * each instance has its own endCounter. trackExposure asks the AnalyseAdapter for item data from
 * startCounter up to the last visible row. reportExposure builds id lists from the view's
 * track_data tag starting at endCounter. Both then move their counter past the last row they
 * reported. Subclasses narrow the window through isSkippedRange, clampStart and clampEnd.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minebex.common.analyse.Analyser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valsaro.minebex.analyse.superclass.AnalyseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 列表曝光统计：页面停止时上报可见区间内的条目。
 */
public class ListExposureTracker implements PageLifeCycleListener {
    /**
     * Position key used when the caller gives none.
     */
    private static final String DEFAULT_KEY = "one";
    /**
     * Keyed weakly by list view and then by position string. These entries are what let trackers
     * share a start counter.
     */
    private static WeakHashMap<Object, HashMap<Object, IntHolder>> sharedCounters = new WeakHashMap<>();
    private static WeakHashMap<Object, HashMap<Object, HashMap>> sharedExposedIds = new WeakHashMap<>();

    //startCounter 在同一列表、同一 position 的实例间共享
    protected IntHolder startCounter;
    /**
     * Starts at the shared counter's value at construction and then moves on its own, driven only
     * by reportExposure.
     */
    protected IntHolder endCounter;

    /**
     * Held weakly; the public entry points return early once the view is collected.
     */
    protected WeakReference<PullToRefreshListView> listViewRef;
    private HashMap<Object, Object> exposedIds;
    private Map extraParams;
    /**
     * Scales positions into track_data indices in reportExposure only; with step 2, positions 3..5
     * become indices 5..10.
     */
    private int step = 1;

    public ListExposureTracker(PullToRefreshListView listView, String position) {
        listViewRef = new WeakReference<>(listView);
        if (sharedCounters.get(listView) == null) {
            sharedCounters.put(listView, new HashMap<Object, IntHolder>());
        }
        if (sharedCounters.get(listView).get(position) == null) {
            sharedCounters.get(listView).put(position, new IntHolder(0));
        }
        startCounter = sharedCounters.get(listView).get(position);
        endCounter = new IntHolder(startCounter.value);
        if (sharedExposedIds.get(listView) == null) {
            sharedExposedIds.put(listView, new HashMap<Object, HashMap>());
        }
        if (sharedExposedIds.get(listView).get(position) == null) {
            sharedExposedIds.get(listView).put(position, new HashMap());
        }
        exposedIds = sharedExposedIds.get(listView).get(position);
    }

    public ListExposureTracker(PullToRefreshListView listView) {
        this(listView, DEFAULT_KEY);
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * 以 array 中的每一项为 key 记录 flag。
     *
     * @param reset 为 true 时，清空所有缓存并重置计数
     */
    public void updateExposedIds(boolean reset, String flag, List array) {
        // Zeroing startCounter also resets every other tracker that shares this list and position
        // key.
        if (reset) {
            exposedIds.clear();
            startCounter.setValue(0);
            endCounter.setValue(0);
        }
        // A null array after a reset simply leaves the map empty.
        if (array == null) return;
        for (Object o : array) {
            // A later flag overwrites an earlier one for the same key.
            exposedIds.put(o, flag);
        }
    }

    public Object getExposedValue(Object key) {
        return exposedIds.get(key);
    }

    /**
     * 上报时附加的参数。
     */
    public void setExtraParams(Map map) {
        extraParams = map;
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {
    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        // Adapter data is tracked first and the track_data report follows. Any exception is
        // swallowed so page stop is never interrupted.
        try {
            trackExposure(pageInfo);
            reportExposure(pageInfo);
        } catch (Exception e) {
        }
    }

    public void trackCurrentPage() {
        try {
            // Uses the session tracker's current page. If there is none, the resulting exception
            // is swallowed.
            trackExposure(PageSessionTracker.getInstance().getCurrentPage());
        } catch (Exception e) {
        }
    }

    /**
     * 根据列表上的 track_data 标签上报可见区间内的条目。
     */
    public void reportExposure(PageInfo pageInfo) {
        // Reports only when the view is alive and carries a track_data tag.
        if (listViewRef.get() == null) {
            return;
        } else if (listViewRef.get().getTag(R.id.track_data) == null) {
            return;
        }
        Map m = pageInfo.toMap();

        boolean isShow = fillVisibleExposure(m);
        if (extraParams != null) {
            m.putAll(extraParams);
        }
        // A missing or empty router falls back to the current page's router, and this throws if
        // there is no current page.
        if (m.get("router") == null || (m.get("router") instanceof String && TextUtils.isEmpty((String) m.get("router")))) {
            m.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
        }
        if (isShow) {
            Analyser.peekInstance().onEventWithParams("list_show", m);
        }
    }

    /**
     * 根据 endCounter 计算新曝光的区间，并记录下次的起始位置。
     *
     * @return 是否填入了曝光列表。
     */
    protected boolean fillVisibleExposure(Map m) {
        ListView listView = listViewRef.get().getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (listView == null || adapter == null) {
            return false;
        }
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter wrappedAdapter = (HeaderViewListAdapter) adapter;
            adapter = wrappedAdapter.getWrappedAdapter();
        }
        if (!(adapter instanceof AnalyseAdapter)) {
            return false;
        }
        AnalyseAdapter exposureAdapter = (AnalyseAdapter) adapter;
        // Subtracts header rows so positions index into the wrapped adapter.
        int lastVisiblePos = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        int firstVisiblePos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        // While a header is still on screen, the first data position is taken as 0.
        if (lastVisiblePos > 0 && firstVisiblePos < 0) {
            firstVisiblePos = 0;
        }
        int itemCount = exposureAdapter.getCount();
        // Footer rows past the data are cut off: with 20 items and a last visible row of 21, the
        // window ends at 19.
        if (firstVisiblePos < itemCount && lastVisiblePos >= itemCount) {
            lastVisiblePos = Math.max(firstVisiblePos, itemCount - 1);
        }
        if (isSkippedRange(firstVisiblePos, lastVisiblePos)) return false;
        firstVisiblePos = clampStart(firstVisiblePos);
        lastVisiblePos = clampEnd(lastVisiblePos);
        int startPos = clampStart(endCounter.value);
        // Requires the window to reach startPos. With endCounter at 5 and a last visible row of 4,
        // nothing is reported.
        if (lastVisiblePos < startPos) return false;
        lastVisiblePos = Math.max(lastVisiblePos, startPos);
        // With startPos 3, lastVisiblePos 5 and step 2, this requests indices 5 through 10.
        Object list = buildExposureList(Math.max(0, startPos * step - (step - 1)), lastVisiblePos * step, m);
        boolean isShow = false;
        if (list != null) {
            boolean isDebug = ((Analyser) Analyser.peekInstance()).getListener() != null;
            if (isDebug) {
                m.put("_dump_position", String.format("%d~%d", startPos, lastVisiblePos));
            }
            m.put("list", list);
            isShow = true;
        }
        // Advances even when no list was built, so those rows are not offered again to this
        // instance.
        endCounter.setValue(lastVisiblePos + 1);
        return isShow;
    }

    public void trackExposure(PageInfo pageInfo) {
        if (listViewRef.get() == null) {
            return;
        }

        Map m = pageInfo.toMap();

        boolean isShow = fillVisibleExposureForAdapter(m);
        if (extraParams != null) {
            m.putAll(extraParams);
        }
        if (m.get("router") == null || (m.get("router") instanceof String && TextUtils.isEmpty((String) m.get("router")))) {
            m.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
        }
        if (isShow) {
            Analyser.peekInstance().onEventWithParams("list_show", m);
        }
    }

    protected boolean fillVisibleExposureForAdapter(Map m) {
        ListView listView = listViewRef.get().getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (listView == null || adapter == null) {
            return false;
        }
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter wrappedAdapter = (HeaderViewListAdapter) adapter;
            adapter = wrappedAdapter.getWrappedAdapter();
        }
        if (!(adapter instanceof AnalyseAdapter)) {
            return false;
        }
        AnalyseAdapter exposureAdapter = (AnalyseAdapter) adapter;
        int lastVisiblePos = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        int firstVisiblePos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        if (lastVisiblePos > 0 && firstVisiblePos < 0) {
            firstVisiblePos = 0;
        }
        int itemCount = exposureAdapter.getCount();
        if (firstVisiblePos < itemCount && lastVisiblePos >= itemCount) {
            lastVisiblePos = Math.max(firstVisiblePos, itemCount - 1);
        }
        if (isSkippedRange(firstVisiblePos, lastVisiblePos)) return false;
        firstVisiblePos = clampStart(firstVisiblePos);
        lastVisiblePos = clampEnd(lastVisiblePos);
        // Reads the counter shared by trackers of the same list and position.
        int startPos = clampStart(startCounter.value);
        // As in fillVisibleExposure, this test is not strict, so a window ending exactly at
        // startPos still reports that one row.
        if (lastVisiblePos < startPos) return false;
        lastVisiblePos = Math.max(lastVisiblePos, startPos);
        // The adapter also receives the shared exposed-id map, which holds the flags set by
        // updateExposedIds.
        Object list = exposureAdapter.fetchExtra(startPos, lastVisiblePos, exposedIds);
        boolean isShow = false;
        if (list != null) {
            boolean isDebug = ((Analyser) Analyser.peekInstance()).getListener() != null;
            if (isDebug) {
                m.put("_dump_position", String.format("%d~%d", startPos, lastVisiblePos));
            }
            m.put("list", list);
            isShow = true;
        }
        // Moving the shared counter moves it for every tracker with the same key.
        startCounter.setValue(lastVisiblePos + 1);
        return isShow;
    }

    /**
     * 如果要排除某些范围的坐标，则复写此方法
     *
     * @param firstVisiblePos 坐标区间的左边界（包含）
     * @param lastVisiblePos  坐标区间的右边界（包含）
     * @return 是否应该跳过这个区间
     */
    protected boolean isSkippedRange(int firstVisiblePos, int lastVisiblePos) {
        // The default skips nothing.
        return false;
    }

    /**
     * 约束坐标区间的开始值
     *
     * @param firstVisiblePos 用户可见区域的起始坐标
     * @return 约束过的起始坐标
     */
    protected int clampStart(int firstVisiblePos) {
        // The default leaves the start unchanged.
        return firstVisiblePos;
    }

    /**
     * 约束坐标区间的结束值
     *
     * @param lastVisiblePos 用户可见区域的结束坐标
     * @return 约束过的结束坐标
     */
    protected int clampEnd(int lastVisiblePos) {
        // The default leaves the end unchanged.
        return lastVisiblePos;
    }

    /**
     * @param leftIndex  包括
     * @param rightIndex 包括
     * @param m          第一个track_data的内容会放入其中
     */
    private Object buildExposureList(int leftIndex, int rightIndex, Map m) {
        // test null
        if (listViewRef.get() == null) {
            return null;
        }
        // An inverted or negative window gives null, so no list is put into the map.
        if (leftIndex > rightIndex || leftIndex < 0 || rightIndex < 0) {
            return null;
        }

        List list = new ArrayList();
        Map<List<String>, JsonObject> track_data_map = (Map) listViewRef.get().getTag(R.id.track_data);
        if (track_data_map == null || track_data_map.size() <= 0) {
            // Without track_data this returns an empty but non-null list, which the caller still
            // counts as shown.
            return list;
        }
        //目前只取第一个track_data。
        boolean isFirst = true;
        //localIndex在所有track_data之间连续计数。
        int localIndex = 0;
        // localIndex runs across all entries in the map's iteration order. Each entry adds one
        // unit, even when its ids string is empty.
        for (Map.Entry<List<String>, JsonObject> entry : track_data_map.entrySet()) {
            List<String> idList = entry.getKey();
            JsonObject trackData = entry.getValue();
            if (isFirst) {
                m.putAll(toMap(trackData));
                isFirst = false;
            }
            StringBuilder ids = new StringBuilder();
            for (String id : idList) {
                // accounting_position entries are never reported but still advance localIndex.
                // With ids [a, b, c] and the window 1..1, ids becomes "b,". The break ends only
                // this entry's loop.
                if (!"accounting_position".equals(id) && localIndex >= leftIndex) {
                    if (localIndex > rightIndex) {
                        break;
                    }
                    ids.append(id);
                    ids.append(",");
                }
                localIndex++;
            }
            Map unit = new HashMap();
            unit.put("ids", ids.toString());
            // Each track_data object must have a page_track_data element that reads as a string,
            // or this throws.
            unit.put("track_data", trackData.get("page_track_data").getAsString());
            list.add(unit);
        }
        return list;
    }

    /**
     * Copies top-level entries, keeping each value as a JsonElement; a null object gives an empty
     * map.
     */
    private static Map<String, Object> toMap(JsonObject head) {
        Map<String, Object> map = new HashMap<>();
        if (head == null) {
            return map;
        }
        Set<Map.Entry<String, JsonElement>> entrySet = head.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            JsonElement value = entry.getValue();
            map.put(entry.getKey(), value);
        }
        return map;
    }

    /**
     * Limits reporting to the positions rangeStart..rangeEnd that setRange supplies. Both bounds
     * are 0 until setRange is called.
     */
    public static class RangeExposureTracker extends ListExposureTracker {
        private int rangeStart;
        private int rangeEnd;

        public RangeExposureTracker(PullToRefreshListView listView) {
            super(listView);
        }

        public RangeExposureTracker(PullToRefreshListView listView, String position) {
            super(listView, position);
        }

        public void setRange(int start, int end) {
            rangeStart = start;
            rangeEnd = end;
        }

        @Override
        protected int clampStart(int firstVisiblePos) {
            // Raises to rangeStart: with the range 2..8, 0 becomes 2; a start past rangeEnd is
            // kept, so nothing is reported once the range is done.
            return Math.max(firstVisiblePos, rangeStart);
        }

        @Override
        protected int clampEnd(int lastVisiblePos) {
            return Math.min(Math.max(lastVisiblePos, rangeStart), rangeEnd);
        }

        @Override
        protected boolean isSkippedRange(int firstVisiblePos, int lastVisiblePos) {
            // Skips only when the whole visible window lies before rangeStart.
            return firstVisiblePos < rangeStart && lastVisiblePos < rangeStart;
        }
    }
}
