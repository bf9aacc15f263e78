/*
 * Sends "list_show" exposure events for a RecyclerView, which may sit inside a
 * PullToRefreshRecyclerView, when a page stops or when reportCurrentPage is called. Each instance
 * takes its progress counter and item cache from static weak maps keyed by the refresh view and a
 * tag, so a new tracker built for the same view and tag resumes where the last one stopped.
 * reportExposure asks the adapter's fetchExtra for items from the saved position up to the last
 * visible one. reportTaggedExposure builds id lists from tag groups stored on the refresh view.
 * Subclasses narrow the reported window by overriding isRangeInvisible, clampStart and clampEnd,
 * as BoundedRecyclerExposureTracker does.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.common.analyse.Analyser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;
import com.valsaro.minebex.recyclerview.layout.LayoutManagerUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RecyclerExposureTracker implements PageLifeCycleListener {

    // save the last scroll state of each view
    private static WeakHashMap<Object, HashMap<Object, IntHolder>> viewStates = new WeakHashMap<>();
    /**
     * Maps each refresh view, then each tag, to the item-to-value cache filled by recordItems;
     * weak keys let an entry go once its view is collected.
     */
    private static WeakHashMap<Object, HashMap<Object, HashMap>> viewExposures = new WeakHashMap<>();
    private static final String DEFAULT_KEY = "one";
    protected WeakReference<PullToRefreshRecyclerView> refreshView;
    protected WeakReference<RecyclerView> recyclerView;
    /**
     * This is the same holder object stored in viewStates, so every tracker for one view and tag
     * advances a single counter; fillAdapterParams sets it to end + 1.
     */
    private IntHolder trackState;// 列表已曝光到的位置
    /**
     * Not stored in a static map: each instance starts a fresh holder seeded from trackState, and
     * fillRefreshViewParams advances it.
     */
    protected IntHolder reportState;// tag已曝光到的位置
    private Map extraParams;
    /**
     * Same map object as the viewExposures entry for this view and tag; it is handed to the
     * adapter's fetchExtra.
     */
    private HashMap<Object, Object> itemCache;
    /**
     * Multiplier that fillRefreshViewParams uses to turn row positions into tag indices; 1 leaves
     * them unchanged.
     */
    private int spanCount = 1;

    public RecyclerExposureTracker(RecyclerView recyclerView) {
        // The refresh view passed on is null, which WeakHashMap accepts as a key, so every tracker
        // built this way shares state per tag under that null key, and reportTaggedExposure never
        // reports for it.
        this(null, recyclerView, DEFAULT_KEY);
    }

    public RecyclerExposureTracker(PullToRefreshRecyclerView refreshView) {
        this(refreshView, refreshView == null ? null : refreshView.getRefreshableView(), DEFAULT_KEY);
    }

    public RecyclerExposureTracker(PullToRefreshRecyclerView refreshView, String tag) {
        this(refreshView, refreshView == null ? null : refreshView.getRefreshableView(), tag);
    }

    public RecyclerExposureTracker(PullToRefreshRecyclerView refreshView, RecyclerView recyclerView,
                                   String tag) {
        this.refreshView = new WeakReference<>(refreshView);
        this.recyclerView = new WeakReference<>(recyclerView);
        // Per-view and per-tag entries are created lazily; a new tag's counter starts at 0.
        if (viewStates.get(refreshView) == null) {
            viewStates.put(refreshView, new HashMap());
        }
        if (viewStates.get(refreshView).get(tag) == null) {
            viewStates.get(refreshView).put(tag, new IntHolder(0));
        }
        trackState = viewStates.get(refreshView).get(tag);
        // Tagged reporting begins from the position that list reporting has already reached for
        // this view and tag.
        reportState = new IntHolder(trackState.value);
        if (viewExposures.get(refreshView) == null) {
            viewExposures.put(refreshView, new HashMap());
        }
        if (viewExposures.get(refreshView).get(tag) == null) {
            viewExposures.get(refreshView).put(tag, new HashMap());
        }
        // Because the cache is shared, items recorded through one tracker are seen by any other
        // tracker with the same view and tag.
        itemCache = viewExposures.get(refreshView).get(tag);
    }

    /**
     * 设置跨度数，tag上报的区间按此换算
     *
     * @param spanCount 跨度数
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * 记录list中每个item的值
     *
     * @param reset 是否重置
     * @param value item的值
     * @param list  要记录的list
     */
    public void recordItems(boolean reset, String value, List list) {
        // 在重置时，清空缓存
        if (reset) {
            // A reset clears the shared cache and both counters, so the next report starts again
            // from position 0.
            itemCache.clear();
            trackState.setValue(0);
            reportState.setValue(0);
        }

        // The list must be non-null. HashMap keys use the items' equals and hashCode, so an item
        // recorded twice keeps the later value.
        for (Object object : list) {
            itemCache.put(object, value);
        }
    }

    /**
     * 获取item记录的值
     *
     * @param item item对象
     * @return item记录的值
     */
    public Object getRecordedValue(Object item) {
        return itemCache.get(item);
    }

    /**
     * 设置额外参数
     *
     * @param params 额外参数的map
     */
    public void setExtraParams(Map params) {
        extraParams = params;
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {
    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        // List exposure is reported before tagged exposure; any exception is swallowed so that a
        // failed report cannot break the page lifecycle.
        try {
            reportExposure(pageInfo);
            reportTaggedExposure(pageInfo);
        } catch (Exception ignore) {
        }
    }

    public void reportCurrentPage() {
        try {
            reportExposure(PageSessionTracker.getInstance().getCurrentPage());
            reportTaggedExposure(PageSessionTracker.getInstance().getCurrentPage());
        } catch (Exception ignore) {
        }
    }

    public void reportExposure(PageInfo pageInfo) {
        // Nothing is reported once both weak references are cleared.
        if (refreshView.get() == null && recyclerView.get() == null) {
            return;
        }

        Map<String, Object> map = pageInfo.toMap();
        // Extra params are merged after the fill, so on a key collision they override the page
        // info and the "list" entry.
        boolean b = fillAdapterParams(map);
        if (extraParams != null) {
            map.putAll(extraParams);
        }
        // The router falls back to the current page's router when it is missing or an empty
        // string.
        if (map.get("router") == null
                || (map.get("router") instanceof String && TextUtils.isEmpty((String) map.get("router")))) {
            map.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
        }
        // The event is sent only when a list was actually put into the map.
        if (b) {
            Analyser.peekInstance().onEventWithParams("list_show", map);
        }
    }

    public void reportTaggedExposure(PageInfo pageInfo) {
        // has tag, this refreshView is one analyzer
        if (refreshView.get() != null && refreshView.get().getTag(R.id.analyzer) != null) {
            Map<String, Object> map = pageInfo.toMap();
            boolean b = fillRefreshViewParams(map);
            if (extraParams != null) {
                map.putAll(extraParams);
            }
            if (map.get("router") == null
                    || (map.get("router") instanceof String && TextUtils.isEmpty((String) map.get("router")))) {
                map.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
            }
            if (b) {
                Analyser.peekInstance().onEventWithParams("list_show", map);
            }
        }
    }

    protected boolean fillRefreshViewParams(Map map) {
        RecyclerView innerView = refreshView.get().getRefreshableView();
        if (innerView != null && innerView.getAdapter() != null && innerView.getAdapter() instanceof BaseRecyclerViewAdapter) {
            BaseRecyclerViewAdapter adapter = (BaseRecyclerViewAdapter) innerView.getAdapter();

            // With a header, adapter position 0 is the header, so subtracting 1 makes positions
            // data-relative; start becomes -1 when the header is first visible and is raised to 0
            // below if end is positive.
            int end = LayoutManagerUtils.findLastVisiblePosition(innerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
            int start = LayoutManagerUtils.findFirstVisiblePosition(innerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
            if (end > 0) {
                start = Math.max(0, start);
            }
            // lastIndex may be larger than the real count, clamp it here
            if (start < adapter.getItemCount() && end >= adapter.getItemCount()) {
                end = Math.max(start, adapter.getItemCount() - 1);
            }

            // invisible range
            if (isRangeInvisible(start, end)) {
                return false;
            }

            start = clampStart(start);
            end = clampEnd(end);
            // 待上报的item数目
            int reportsCount;
            // The window starts at the last reported tag position rather than the first visible
            // one, so already reported rows are not sent again.
            start = clampStart(reportState.value);
            reportsCount = end - start;
            // A reversed window (end < start) reports nothing.
            if (reportsCount < 0) {
                return false;
            }
            end = Math.max(end, start);
            // Example with spanCount 2, start 3 and end 5: startIndex = 2*3 = 6 and endIndex =
            // 2*5+1 = 11.
            int startIndex = spanCount * start;
            int endIndex = spanCount * end + (spanCount - 1);
            Object list = buildTagList(startIndex, endIndex, map);
            boolean havePutList = false;
            if (list != null) {
                // When the analyser has a listener attached, the reported position range is added
                // under "_dump_position".
                if (((Analyser) Analyser.peekInstance()).getListener() != null) {
                    map.put("_dump_position", String.format("%d~%d", start, end));
                }
                map.put("list", list);
                havePutList = true;
            }
            // The counter advances even when buildTagList returned null, so that window is not
            // retried.
            reportState.setValue(end + 1);
            return havePutList;
        }
        return false;
    }

    protected boolean fillAdapterParams(Map map) {
        RecyclerView innerView = recyclerView.get();
        if (innerView != null && innerView.getAdapter() != null && innerView.getAdapter() instanceof BaseRecyclerViewAdapter) {
            BaseRecyclerViewAdapter adapter = (BaseRecyclerViewAdapter) innerView.getAdapter();

            // Positions are normalized for the header and for overflow just as in
            // fillRefreshViewParams.
            int end = LayoutManagerUtils.findLastVisiblePosition(innerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
            int start = LayoutManagerUtils.findFirstVisiblePosition(innerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
            if (end > 0) {
                start = Math.max(0, start);
            }
            // lastIndex may be larger than the real count, clamp it here
            if (start < adapter.getItemCount() && end >= adapter.getItemCount()) {
                end = Math.max(start, adapter.getItemCount() - 1);
            }

            // invisible range
            if (isRangeInvisible(start, end)) {
                return false;
            }

            start = clampStart(start);
            end = clampEnd(end);
            // 待上报的item数目
            int reportsCount;
            // The window starts at the shared trackState counter.
            start = clampStart(trackState.value);
            reportsCount = end - start;
            // Only a negative count is skipped, so when end equals the saved position that single
            // item is still fetched.
            if (reportsCount < 0) {
                return false;
            }
            end = Math.max(end, start);

            // footer adjust: item count includes header and footer
            if (adapter.hasFooter() && adapter.getItemCount() - (adapter.hasHeader() ? 1 : 0) - (adapter.hasFooter() ? 1 : 0) == end) {
                end--;
            }
            // The adapter builds the report list from the position range and the recorded item
            // values; a null result means nothing is reported.
            Object list = adapter.fetchExtra(start, end, itemCache);
            boolean havePutList = false;
            if (list != null) {
                if (((Analyser) Analyser.peekInstance()).getListener() != null) {
                    map.put("_dump_position", String.format("%d~%d", start, end));
                }
                map.put("list", list);
                havePutList = true;
            }
            trackState.setValue(end + 1);
            return havePutList;
        }
        return false;
    }

    /**
     * Walks the tag groups in map iteration order with one running index across all groups. Ids
     * whose index lies in [start, end] are appended with a trailing comma, and
     * "accounting_position" entries are counted but never appended. Example: groups [a,b,c] and
     * [d,e] with start 2 and end 3 give "c," and "d,"; e has index 4 and ends its group's loop.
     * Every group still yields an item, possibly with empty ids.
     */
    private Object buildTagList(int start, int end, Map map) {
        if (refreshView.get() == null) {
            return null;
        }
        // A reversed or negative range yields null, so the caller puts no list and reports
        // nothing.
        if (start > end || start < 0 || end < 0) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>();
        Map<List<String>, JsonObject> tagsMap = (Map<List<String>, JsonObject>) refreshView.get().getTag(R.id.analyzer);
        if (tagsMap != null && tagsMap.size() > 0) {
            JsonObject firstObject = null;
            int accumulate = 0;
            for (Map.Entry<List<String>, JsonObject> entry : tagsMap.entrySet()) {
                List<String> idList = entry.getKey();

                JsonObject tags = entry.getValue();
                if (firstObject == null) {
                    firstObject = tags;
                    // Only the first group's JSON fields are copied into the event map, as
                    // JsonElement values.
                    map.putAll(toMap(firstObject));
                }
                StringBuilder pids = new StringBuilder();
                for (String pid : idList) {
                    if (!"accounting_position".equals(pid) && (accumulate >= start)) {
                        if (accumulate > end) {
                            break;
                        }
                        pids.append(pid).append(",");
                    }
                    accumulate++;
                }
                Map<String, String> item = new HashMap<>();
                item.put("ids", pids.toString());
                // Each group must carry "page_track_data"; without it get returns null and this
                // call throws, which onPageStop and reportCurrentPage swallow.
                item.put("track_data", tags.get("page_track_data").getAsString());
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Copies the top-level entries unchanged, so values stay JsonElement; a null object gives an
     * empty map.
     */
    private static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        Iterator<Map.Entry<String, JsonElement>> iterator = object.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> element = iterator.next();
            JsonElement el = element.getValue();
            map.put(element.getKey(), el);
        }
        return map;
    }

    /**
     * The default hooks never treat a range as invisible and leave positions unclamped.
     */
    protected boolean isRangeInvisible(int firstIndex, int lastIndex) {

        return false;
    }

    protected int clampStart(int start) {

        return start;
    }

    protected int clampEnd(int end) {

        return end;
    }

    /**
     * Confines reporting to [minPosition, maxPosition]; both are 0 until setRange is called, which
     * clamps every position to 0.
     */
    public static class BoundedRecyclerExposureTracker extends RecyclerExposureTracker {

        private int minPosition;

        private int maxPosition;

        public BoundedRecyclerExposureTracker(PullToRefreshRecyclerView refreshView) {
            super(refreshView);
        }

        public BoundedRecyclerExposureTracker(PullToRefreshRecyclerView refreshView, String tag) {
            super(refreshView, tag);
        }

        public void setRange(int minPosition, int maxPosition) {
            this.minPosition = minPosition;
            this.maxPosition = maxPosition;
        }

        @Override
        protected int clampStart(int start) {

            // Raises to minPosition: with a range of 4 to 8, a start of 2 becomes 4; a start past
            // maxPosition is kept, so nothing is reported once the range is done.
            return Math.max(start, minPosition);
        }

        @Override
        protected int clampEnd(int end) {

            return Math.min(Math.max(end, minPosition), maxPosition);
        }

        @Override
        protected boolean isRangeInvisible(int firstIndex, int lastIndex) {

            // A window is rejected only when it lies wholly before minPosition; one past
            // maxPosition is clamped instead.
            return firstIndex < minPosition && lastIndex < minPosition;
        }
    }

}
