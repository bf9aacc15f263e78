/*
 * Pull-to-refresh around a RecyclerView: ready to pull from the start when the list cannot scroll
 * further up, from the end when it cannot scroll further down.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Readiness depends only on the RecyclerView's own scroll limits, so it works with any layout
 * manager that reports them, without reading item positions or child views.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        RecyclerView.Adapter adapter = mRefreshableView.getAdapter();
        // A missing adapter or one with no items counts as ready, so an empty list can still be
        // pulled; otherwise canScrollVertically(-1) returning false means the content is already
        // at its top edge.
        return adapter == null || adapter.getItemCount() == 0 || !mRefreshableView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        RecyclerView.Adapter adapter = mRefreshableView.getAdapter();
        // Mirrors the start check: canScrollVertically(1) returning false means the content cannot
        // move further down, so a pull from the end may begin.
        return adapter == null || adapter.getItemCount() == 0 || !mRefreshableView.canScrollVertically(1);
    }
}
