/*
 * Shared helper of the home feed-stream lists: builds their two-column staggered layout manager
 * with the scroll listener of ScrollState, and keeps the scroll state of the feed. State 0 is a
 * fresh list: the shared scroll counters start over, so the exposure reports count from the top
 * again.
 */
package com.valsaro.beifanli.home.util;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.handmark.pulltorefresh.library.HomePullToRefreshRecyclerView;

public class BdItemSelectHelper {

    public static final BdItemSelectHelper helper = new BdItemSelectHelper();

    public void setState(int state) {
        if (state == 0) {
            ScrollState.ScrollStateHelper.setTopNum(0);
            ScrollState.ScrollStateHelper.setMaxScrollNum(0);
            ScrollState.ScrollStateHelper.setCurrentScrollNum(0);
            ScrollState.ScrollStateHelper.setLastScrollNum(0);
        }
    }

    public StaggeredGridLayoutManager createLayoutManager(RecyclerView recyclerView, int spanCount,
                                                          HomePullToRefreshRecyclerView pullToRefreshView) {
        return ScrollState.ScrollStateHelper.attachStaggeredScrollListener(recyclerView, spanCount, pullToRefreshView);
    }
}
