/*
 * Computes per-item spacing for a RecyclerView grid from GridLayoutManager span data, converting
 * the dp settings to pixels on every call. getItemOffsets first resets firstGroup and lastGroup,
 * moving each inward by one row when a BaseRecyclerViewAdapter reports a header or footer. It then
 * gives every item half the spacing on each side and replaces the outer sides with the edge
 * values: the left in the first column, the right when the item ends its row, the top in the first
 * row and the bottom in the last. Header and footer positions get no offset at all.
 */
package com.valsaro.minebex.recyclerview;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Returned by every span helper when the layout manager has no matching span data. It is
     * static, so all instances share it.
     */
    private static int defaultSpan = -1;
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Both edges default to 0, so with the one- and two-argument constructors the outer sides of
     * the grid get no spacing.
     */
    private int verticalEdge = 0;
    private int horizontalEdge = 0;

    /**
     * Row indexes treated as first and last. Each getItemOffsets call rewrites them, and
     * isFirstGroup and isLastGroup read them, so those helpers only give correct answers after
     * that assignment.
     */
    private int firstGroup;
    private int lastGroup;



    public GridItemDecoration(int spacing) {
        verticalSpacing = spacing;
        horizontalSpacing = spacing;
    }

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing, int horizontalEdge, int verticalEdge) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.verticalEdge = horizontalEdge;
        this.horizontalEdge = verticalEdge;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each value is a dp count converted to pixels for the view's screen and truncated to int;
        // 10 dp at density 2.0 gives 20.
        final int hs = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalSpacing, view.getResources().getDisplayMetrics());
        final int vs = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalSpacing, view.getResources().getDisplayMetrics());
        final int he = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalEdge, view.getResources().getDisplayMetrics());
        final int ve = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalEdge, view.getResources().getDisplayMetrics());

        int childCount = parent.getAdapter().getItemCount();
        int itemPosition = parent.getChildLayoutPosition(view);
        int spanCount = getSpanCount(parent);
        // Group index of the final adapter position, which is the last row; 10 single-span items
        // in 3 columns give 3.
        int lastSpanGroupSize = getSpanGroupIndex(parent, childCount - 1, spanCount);
        int spanGroupSize = getSpanGroupIndex(parent, itemPosition, spanCount);
        int childSpanIndex = getSpanIndex(parent, itemPosition, spanCount);

        // Reset on every call so a header or footer that appears or goes away is picked up. A
        // header moves the first row to 1, and a footer moves the last row back by one.
        this.firstGroup = 0;
        this.lastGroup = lastSpanGroupSize;
        RecyclerView.Adapter adapter = parent.getAdapter();
        boolean isExactItemSize = adapter instanceof BaseRecyclerViewAdapter;
        if (isExactItemSize) {
            BaseRecyclerViewAdapter mAdapter = (BaseRecyclerViewAdapter) adapter;
            if (mAdapter.hasHeader()) {
                firstGroup++;
            }
            if (mAdapter.hasFooter()) {
                lastGroup--;
            }
        }
        // Returns before outRect is touched, so in this case the item's offsets stay as they were
        // passed in.
        if (spanCount < 1)
            return;


        // Each item gets a half gap on every side, so neighbours together show the full gap. With
        // hs at 20, rows sit 10 + 10 = 20 apart. hs sets the top and bottom, and vs sets the left
        // and right.
        outRect.bottom = outRect.top = (int) (hs / 2.0);
        outRect.right = outRect.left = (int) (vs / 2.0);

        if ((isExactItemSize && ((BaseRecyclerViewAdapter) adapter).isHeaderPosition(itemPosition))
                || (isExactItemSize && ((BaseRecyclerViewAdapter) adapter).isFooterPosition(itemPosition))) {
            // Header and footer items get no spacing on any side.
            outRect.set(0, 0, 0, 0);
        } else {
            // Only an item that completes its row takes the edge value on its right; the other
            // items keep the half gap.
            if (hasRightDivider(parent, itemPosition, spanCount))
                outRect.right = ve;
            if (isLastGroup(spanGroupSize))
                outRect.bottom = he;

            if (isFirstColumn(childSpanIndex)) {
                outRect.left = ve;
            }
            if (isFirstGroup(spanGroupSize)) {
                outRect.top = he;
            }
        }
    }

    private boolean isFirstColumn(int childSpanIndex) {
        return childSpanIndex == 0;
    }

    private boolean isFirstGroup(int spanGroupSize) {
        return spanGroupSize == firstGroup;
    }

    /**
     * Treats the item as the end of its row when the next position falls in a different group.
     * Past the adapter end, getSpanGroupIndex returns -1, so the final item always counts as a
     * row end. In the last row, the span sizes summed below must also equal spanCount. With 3
     * single-span columns, the third item gives 1+1+1 = 3 and gets the edge, while a lone last
     * item gives 1 and does not.
     */
    private boolean hasRightDivider(RecyclerView parent, int itemPosition, int spanCount) {
        boolean hasRight = false;
        //当前item所在的组
        int spanGroupSize = getSpanGroupIndex(parent, itemPosition, spanCount);
        //下一个item所在的组
        int nextSpanGroupSize = getSpanGroupIndex(parent, itemPosition + 1, spanCount);

        if (spanGroupSize == nextSpanGroupSize) {
            //此种item不是当前行的最后一个
            hasRight = false;
        } else {
            //要么是当前行的最后一个,要么是第一个
            if (isLastGroup(spanGroupSize)) {
                //包含合并占用的col
                int colSize = getSpanIndex(parent, itemPosition, spanCount);
                int sumSize = getSpanSize(parent, itemPosition);
                for (int i = 1; i <= itemPosition && getSpanGroupIndex(parent, itemPosition - i, spanCount) == spanGroupSize; i++) {
                    sumSize += getSpanSize(parent, itemPosition - i);
                }
                if (spanCount == sumSize) hasRight = true;
            } else {
                hasRight = true;
            }
        }
        return hasRight;
    }

    private boolean isLastGroup(int spanGroupSize) {
        return spanGroupSize == lastGroup;
    }

    /**
     * Reads how many columns the item occupies from the grid's SpanSizeLookup.
     */
    private int getSpanSize(RecyclerView parent, int itemPosition) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanSize = defaultSpan;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            spanSize = spanSizeLookup.getSpanSize(itemPosition);
        }
        return spanSize;
    }

    /**
     * Column where the item starts within its row, from the SpanSizeLookup; 0 marks the first
     * column.
     */
    private int getSpanIndex(RecyclerView parent, int childAdapterPosition, int spanCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanIndex = defaultSpan;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            spanIndex = spanSizeLookup.getSpanIndex(childAdapterPosition, spanCount);
        }
        return spanIndex;
    }


    /**
     * Positions at or past the item count return -1 before the lookup runs, which hasRightDivider
     * relies on for the last item.
     */
    private int getSpanGroupIndex(RecyclerView parent, int childAdapterPosition, int spanCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanGroupIndex = defaultSpan;
        int itemCount = parent.getAdapter().getItemCount();
        if (childAdapterPosition >= itemCount)
            return -1;

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            spanGroupIndex = spanSizeLookup.getSpanGroupIndex(childAdapterPosition, spanCount);
        }
        return spanGroupIndex;
    }

    /**
     * Unlike the other helpers, this one also reads the span count of a
     * StaggeredGridLayoutManager.
     */
    protected int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = defaultSpan;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }
}
