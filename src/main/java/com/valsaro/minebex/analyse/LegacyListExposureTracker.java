/*
 * Sends "list_show" events with ids and recommendation ids for a ListView inside a
 * PullToRefreshListView whose adapter, after unwrapping any header wrapper, is an AnalyseAdapter.
 * Each report merges the visible range with the range saved from the previous report, so items
 * seen between reports are included. The saved range lives in a static weak map keyed by the
 * view's hashCode plus the tag, and is shared by trackers with the same key. Subclasses can narrow
 * the window through the isRangeInvisible, clampStart and clampEnd hooks.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minebex.common.analyse.Analyser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valsaro.minebex.analyse.superclass.AnalyseAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 给包含ListView的PullToRefresh添加曝光上报
 * 页面结束时进行一次上报
 */
@Deprecated
public class LegacyListExposureTracker implements PageLifeCycleListener {

    // save the last scroll state of each view
    private static WeakHashMap<Object, ListRange> trackStates = new WeakHashMap<>();
    private static final String DEFAULT_KEY = "one";
    protected WeakReference<PullToRefreshListView> listView;
    private ListRange trackState;
    private Map extraParams;
    private String trackKey;

    public LegacyListExposureTracker(PullToRefreshListView refreshView) {
        this(refreshView, DEFAULT_KEY);
    }

    public LegacyListExposureTracker(PullToRefreshListView refreshView, String tag) {
        listView = new WeakReference<>(refreshView);
        // The key is the hashCode concatenated with the tag, for example "123one" for hashCode 123
        // and the default tag.
        trackKey = refreshView.hashCode() + tag;
        trackState = trackStates.get(trackKey);
        if (trackState == null) {
            trackState = new ListRange();
            trackStates.put(trackKey, trackState);
        }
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
        // Exceptions are swallowed so that a failed report does not disturb the page lifecycle.
        try {
            reportExposure(pageInfo);
        } catch (Exception ignore) {
        }
    }

    public void reportCurrentPage() {
        try {
            reportExposure(PageSessionTracker.getInstance().getCurrentPage());
        } catch (Exception ignore) {
        }
    }

    public void reportExposure(PageInfo pageInfo) {
        if (listView.get() == null) {
            return;
        }

        Map<String, Object> map = pageInfo.toMap();
        boolean b = fillListParams(map);
        if (extraParams != null) {
            // Extras are merged after the fill, so they override any colliding keys.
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

    protected boolean fillListParams(Map map) {
        ListView innerView = listView.get().getRefreshableView();
        ListAdapter adapter = innerView.getAdapter();
        if (innerView == null || adapter == null) {
            return false;
        }

        // The header wrapper is unwrapped so the AnalyseAdapter check sees the real adapter;
        // header rows are removed from positions with getHeaderViewsCount.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof AnalyseAdapter) {
            AnalyseAdapter wrappedAdapter = (AnalyseAdapter) adapter;

            int end, start;
            end = innerView.getLastVisiblePosition() - innerView.getHeaderViewsCount();
            start = innerView.getFirstVisiblePosition() - innerView.getHeaderViewsCount();
            if (end >= 0) {
                start = Math.max(0, start);
            }
            // lastIndex may be larger than the real count, clamp it here
            if (start < wrappedAdapter.getCount() && end >= wrappedAdapter.getCount()) {
                end = Math.max(start, wrappedAdapter.getCount() - 1);
            }

            // invisible range
            if (isRangeInvisible(start, end)) {
                return false;
            }

            start = clampStart(start);
            end = clampEnd(end);

            String ids = "";
            String recomIds = "";
            // Same range: report it as is. Scrolled back (neither bound past the saved ones):
            // report from the new start to the saved last, e.g. saved 4..9 and now 2..6 give 2..9.
            // Otherwise report from the earlier of the two starts to the new end, e.g. saved 0..5
            // and now 3..9 give 0..9, and saved 4..9 and now 2..12 give 2..12.
            if (trackState.lastPosition == end && trackState.firstPosition == start) {
                ids = wrappedAdapter.getTagName(start, end);
                recomIds = wrappedAdapter.getTagValue(start, end);
            } else if (start <= trackState.firstPosition && end <= trackState.lastPosition) {
                ids = wrappedAdapter.getTagName(start, trackState.lastPosition);
                recomIds = wrappedAdapter.getTagValue(start, trackState.lastPosition);
            } else {
                ids = wrappedAdapter.getTagName(Math.min(start, trackState.firstPosition), end);
                recomIds = wrappedAdapter.getTagValue(Math.min(start, trackState.firstPosition), end);
            }

            // The new visible range, not the merged one, is saved for the next report.
            trackState.lastPosition = end;
            trackState.firstPosition = start;

            // The event is sent only when ids is non-empty; the recommendation fields are
            // optional.
            boolean havePutList = true;
            if (!TextUtils.isEmpty(ids)) {
                map.put("ids", ids);
            } else {
                havePutList = false;
            }

            if (!TextUtils.isEmpty(recomIds)) {
                try {
                    // recom_id is the first comma-separated value, and recom_ids keeps the full
                    // string.
                    map.put("recom_id", recomIds.split(",")[0]);
                } catch (Exception ignore) {
                }
                map.put("recom_ids", recomIds);
            }
            return havePutList;
        }
        return false;
    }

    protected boolean isRangeInvisible(int startPosition, int endPosition) {

        return false;
    }

    protected int clampStart(int start) {

        return start;
    }

    protected int clampEnd(int end) {

        return end;
    }

}
