/*
 * Sends "list_show" events for a RecyclerView inside a PullToRefreshRecyclerView whose adapter is
 * a BaseRecyclerViewAdapter, collecting ids and recommendation ids over a range. Each report
 * merges the visible range with the range saved for that refresh view, which is kept in a static
 * weak map keyed by the view itself, with no tag, so there is one range per view. Unlike the other
 * trackers, exceptions here reach the caller of onPageStop, and no router fallback is applied.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.common.analyse.Analyser;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;
import com.valsaro.minebex.recyclerview.layout.LayoutManagerUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 给包含RecyclerView的PullToRefresh添加曝光上报
 * 页面结束时进行一次上报
 */
@Deprecated
public class LegacyRecyclerExposureTracker implements PageLifeCycleListener {

    // save the last scroll state of each view
    private static WeakHashMap<PullToRefreshRecyclerView, ListRange> trackStates = new WeakHashMap<>();
    private WeakReference<PullToRefreshRecyclerView> recyclerView;
    private ListRange trackState;
    private Map extraParams;

    public LegacyRecyclerExposureTracker(PullToRefreshRecyclerView refreshView) {
        recyclerView = new WeakReference<>(refreshView);
        if (trackStates.get(refreshView) == null) {
            trackStates.put(refreshView, new ListRange());
        }
        trackState = trackStates.get(refreshView);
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
        // do nothing
    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        // No try block here, so an exception during reporting reaches the lifecycle caller.
        reportExposure(pageInfo);
    }

    public void reportCurrentPage() {
        reportExposure(PageSessionTracker.getInstance().getCurrentPage());
    }

    public void reportExposure(PageInfo pageInfo) {
        if (recyclerView.get() == null) {
            return;
        }

        Map<String, Object> map = pageInfo.toMap();
        boolean b = fillRecyclerParams(map);
        if (extraParams != null) {
            map.putAll(extraParams);
        }
        if (b) {
            Analyser.peekInstance().onEventWithParams("list_show", map);
        }
    }

    private boolean fillRecyclerParams(Map map) {
        RecyclerView innerView = recyclerView.get().getRefreshableView();
        if (innerView != null && innerView.getAdapter() != null && innerView.getAdapter() instanceof BaseRecyclerViewAdapter) {
            BaseRecyclerViewAdapter adapter = (BaseRecyclerViewAdapter) innerView.getAdapter();
            innerView.getLayoutManager();

            // lastIndex和startIndex有时候计算出来是-1，以下是修复该问题的代码
            int end = LayoutManagerUtils.findLastVisiblePosition(innerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
            int start = LayoutManagerUtils.findFirstVisiblePosition(innerView.getLayoutManager()) - (adapter.hasHeader() ? 1 : 0);
            // Start is raised to 0 whenever end is not negative; when only the header is visible,
            // end is -1 and start keeps its value.
            if (end >= 0) {
                start = Math.max(0, start);
            }

            String ids;
            String recomIds = "";

            // Same three-way merge as the list tracker: the same range is reported as is,
            // scrolling back reports from the new start to the saved last, and anything else
            // reports from the earlier of the two starts to the new end.
            if (trackState.lastPosition == end && trackState.firstPosition == start) {
                ids = adapter.collectIdsInRange(start, end);
                recomIds = adapter.collectRecomIdsInRange(start, end);
            } else if (start <= trackState.firstPosition && end <= trackState.lastPosition) {
                ids = adapter.collectIdsInRange(start, trackState.lastPosition);
                recomIds = adapter.collectRecomIdsInRange(start, trackState.lastPosition);
            } else {
                ids = adapter.collectIdsInRange(Math.min(start, trackState.firstPosition), end);
                recomIds = adapter.collectRecomIdsInRange(Math.min(start, trackState.firstPosition), end);
            }

            // The raw visible range is saved for the next merge, even when no ids were found.
            trackState.lastPosition = end;
            trackState.firstPosition = start;
            boolean havePutList = true;
            if (!TextUtils.isEmpty(ids)) {
                map.put("ids", ids);
            } else {
                havePutList = false;
            }

            if (!TextUtils.isEmpty(recomIds)) {
                try {
                    map.put("recom_id", recomIds.split(",")[0]);
                } catch (Exception ignore) {
                }
                // The event is sent only when ids is non-empty; recom_id is the first
                // comma-separated value.
                map.put("recom_ids", recomIds);
            }
            return havePutList;
        }
        return false;
    }

}
