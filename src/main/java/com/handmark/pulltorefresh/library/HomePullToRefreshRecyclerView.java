/*
 * The home page's pull-to-refresh list. Its grid is staggered, where the first visible item can sit
 * below the top while the list is still scrolled, so it is ready to pull only when the list cannot
 * scroll up and its first child sits at the top edge.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HomePullToRefreshRecyclerView extends PullToRefreshRecyclerView {

    public HomePullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public HomePullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected boolean isReadyForPullStart() {
        if (!super.isReadyForPullStart()) {
            return false;
        }
        View first = mRefreshableView.getChildAt(0);
        return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
    }
}
