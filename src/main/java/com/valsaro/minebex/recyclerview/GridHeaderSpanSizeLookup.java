/*
 * Span sizes for a grid whose adapter is a BaseRecyclerViewAdapter: its header and footer rows take
 * the whole width, every data item one span.
 */
package com.valsaro.minebex.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridHeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final RecyclerView mRecyclerView;

    public GridHeaderSpanSizeLookup(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public int getSpanSize(int position) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (adapter instanceof BaseRecyclerViewAdapter && layoutManager instanceof GridLayoutManager) {
            BaseRecyclerViewAdapter baseAdapter = (BaseRecyclerViewAdapter) adapter;
            if (baseAdapter.isHeaderPosition(position) || baseAdapter.isFooterPosition(position)) {
                return ((GridLayoutManager) layoutManager).getSpanCount();
            }
        }
        return 1;
    }
}
