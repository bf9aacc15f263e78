/*
 * Reports which list items were visible on a page as a "list_show" event, either when the page
 * stops or on demand. The list view is held weakly. Its last reported range lives in a static weak
 * map, so all listeners for the same list share one ListRange, and the entry disappears with the
 * view. Each report widens the span to cover what was shown since the previous report and asks the
 * AnalyseAdapter for that span's ids. It then stores the current range.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.minebex.common.analyse.Analyser;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.valsaro.minebex.analyse.superclass.AnalyseAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class ListPageLifeCycleListener implements PageLifeCycleListener {

    private final static WeakHashMap<AutoLoadMoreListView, ListRange> viewRanges = new WeakHashMap<AutoLoadMoreListView, ListRange>();

    protected WeakReference<AutoLoadMoreListView> viewRef;
    private ListRange visibleRange;
    private Map extraParams;

    public ListPageLifeCycleListener(AutoLoadMoreListView listView) {
        viewRef = new WeakReference<AutoLoadMoreListView>(listView);

        // A new ListRange starts at 0..0, so the first report spans from position 0.
        if (viewRanges.get(listView) == null) {
            viewRanges.put(listView, new ListRange());
        }
        visibleRange = viewRanges.get(listView);
    }

    public void setExtraParams(Map extraParams) {
        this.extraParams = extraParams;
    }

    @Override
    public void onPageStart(PageInfo pageInfo) {
    }

    @Override
    public void onPageStop(PageInfo pageInfo) {
        reportListShow(pageInfo);
    }

    public void reportCurrentPage() {
        reportListShow(PageSessionTracker.getInstance().getCurrentPage());
    }

    /**
     * page must not be null, since its map is built first. Extra params override page keys. A
     * missing or empty router is taken from the session's current page. No event is sent unless
     * visible ids were found.
     */
    public void reportListShow(PageInfo page) {
        if (viewRef.get() == null) {
            return;
        }

        Map<String, Object> map = page.toMap();
        boolean hasVisibleIds = fillVisibleIds(map);

        if (extraParams != null) {
            map.putAll(extraParams);
        }
        if (map.get("router") == null
                || map.get("router") instanceof String && TextUtils.isEmpty((String) map.get("router"))) {
            map.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
        }
        if (hasVisibleIds) {
            Analyser.peekInstance().onEventWithParams("list_show", map);
        }
    }

    protected boolean fillVisibleIds(Map map) {
        ListView listView = viewRef.get().getRefreshableView();
        ListAdapter listAdapter = listView.getAdapter();
        boolean hasIds = false;
        if (listView != null && listAdapter != null) {
            if (listAdapter instanceof HeaderViewListAdapter) {
                listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
            }

            if (listAdapter instanceof AnalyseAdapter) {
                AnalyseAdapter adpt = (AnalyseAdapter) listAdapter;

                // Positions become adapter-relative by subtracting header views: with 2 headers,
                // visible rows 1..6 give -1..4, and first is then clamped to 0. With 3 items, a
                // last of 4 is cut to 2.
                int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();

                // last >= 0 but first < 0
                if (last >= 0) {
                    first = Math.max(0, first);
                }

                // first < size but last >= size
                int size = adpt.getCount();
                hasIds = true;
                if (first < size && last >= size) {
                    last = Math.max(first, size - 1);
                }

                String ids;
                String recom_ids;

                // The new range is merged with the stored one. An identical range is reported as
                // is. A range starting and ending no later than the stored one reports from the
                // current first to the stored last; stored 3..8 and now 1..6 give 1..8. Any other
                // range reports from the earlier of the two firsts to the current last; stored
                // 3..8 and now 5..10 give 3..10.
                if (visibleRange.lastPosition == last && visibleRange.firstPosition == first) {
                    ids = adpt.getTagName(first, last);
                    recom_ids = adpt.getTagValue(first, last);
                } else if (first <= visibleRange.firstPosition && last <= visibleRange.lastPosition) {
                    ids = adpt.getTagName(first, visibleRange.lastPosition);
                    recom_ids = adpt.getTagValue(first, visibleRange.lastPosition);
                } else {
                    ids = adpt.getTagName(Math.min(first, visibleRange.firstPosition), last);
                    recom_ids = adpt.getTagValue(Math.min(first, visibleRange.firstPosition), last);
                }
                // The stored range becomes the current visible one, not the merged span.
                visibleRange.lastPosition = last;
                visibleRange.firstPosition = first;

                if (!TextUtils.isEmpty(ids)) {
                    map.put("ids", ids);
                } else {
                    hasIds = false;
                }
                if (!TextUtils.isEmpty(recom_ids)) {
                    try {
                        // recom_id is the first comma-separated value, so "r1,r2" gives "r1".
                        map.put("recom_id", recom_ids.split(",")[0]);
                    } catch (Exception ignored) {
                    }
                    map.put("recom_ids", recom_ids);
                }
            }
        }
        return hasIds;
    }


}
