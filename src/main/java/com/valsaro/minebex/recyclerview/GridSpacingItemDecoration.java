/*
 * Gives grid items equal gaps by splitting the spacing between the left and right of each column.
 * The column is taken as position modulo span count, which only holds when every item spans one
 * column. With includeEdge, the outer border and the top of the first row also get spacing, and
 * every item gets bottom spacing. Without it, only rows after the first get top spacing. The value
 * stays in pixels, because COMPLEX_UNIT_PX returns it unchanged.
 */
package com.valsaro.minebex.recyclerview;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spaceing, boolean includeEdge) {
        this.spacing = spaceing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        /* 列数 */

        if (spanCount < 0)
            return;

        int childAdapterPosition = parent.getChildAdapterPosition(view);
        /* item position */
        int column = childAdapterPosition % spanCount;
        /* item column */

        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, this.spacing, view.getResources().getDisplayMetrics());

        // With 3 columns and 30 px, left/right come out as 30/10, 20/20 and 10/30. Each inner gap
        // is then 10 + 20 = 30, and both outer edges are 30.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (childAdapterPosition< spanCount) {
                /* top edge */
                outRect.top = spacing;
            }
            /* item bottom*/
            outRect.bottom = spacing;
        } else {
            // With 3 columns and 30 px, left/right come out as 0/20, 10/10 and 20/0. That gives 30
            // between columns and nothing at the borders.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (childAdapterPosition >= spanCount) {
                outRect.top = spacing;
            }
        }
    }

    /**
     * Returns -1 for any other layout manager, so getItemOffsets adds no spacing there.
     */
    protected int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }
}
