/*
 * Draws a drawable divider after each child of a RecyclerView laid out by a LinearLayoutManager,
 * below it when vertical and to its right when horizontal, and reserves matching space in
 * getItemOffsets. With a BaseRecyclerViewAdapter the header and footer get no divider, and the
 * last position never gets space; other layout managers get neither.
 */
package com.valsaro.minebex.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic height gives the vertical divider's thickness and its intrinsic width the
     * horizontal one's.
     */
    private Drawable mDivider;

    public DividerItemDecoration(Context context, int drawableId) {
        mDivider = context.getResources().getDrawable(drawableId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // GridLayoutManager, a LinearLayoutManager subclass, passes too; any other layout manager
        // draws nothing.
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            if (llm.getOrientation() == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // The divider spans the parent's width inside its horizontal padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (adapter instanceof BaseRecyclerViewAdapter) {
                // The child's adapter position is compared with the header position and, when a
                // footer is set, with the last adapter position; matches are skipped.
                int position = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (((BaseRecyclerViewAdapter) adapter).isHeaderPosition(position) ||
                        (((BaseRecyclerViewAdapter) adapter).hasFooter() && position == adapter.getItemCount() - 1)) {
                    //底部的也可以让其last的header adapter里面自己处理
                    continue;
                }
            }
            final View child = parent.getChildAt(i);
            RecyclerView rv = new RecyclerView(parent.getContext());
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin: a child bottom of 300 with a 10
            // px margin and a 2 px divider draws from 310 to 312.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Here the divider fills the parent's height inside its vertical padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (adapter instanceof BaseRecyclerViewAdapter) {
                int position = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (((BaseRecyclerViewAdapter) adapter).isHeaderPosition(position) ||
                        (((BaseRecyclerViewAdapter) adapter).hasFooter() && position == adapter.getItemCount() - 1)) {
                    //底部的也可以让其last的header adapter里面自己处理
                    continue;
                }
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case along x: it starts past the right margin and is as wide as
            // the drawable's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // The adapter position of this view, used for the header, footer and last-item checks.
        int position = parent.getChildAdapterPosition(view);
        if (lm instanceof LinearLayoutManager) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter instanceof BaseRecyclerViewAdapter) {
                // Header and footer reserve no space.
                if (((BaseRecyclerViewAdapter) adapter).isHeaderPosition(position) ||
                        (((BaseRecyclerViewAdapter) adapter).hasFooter() && position == adapter.getItemCount() - 1)) {
                    //底部的也可以让其last的header adapter里面自己处理
                    outRect.set(0, 0, 0, 0);
                    return;
                }
            }
            // With a footer set, the last position is the footer and has already returned, so the
            // last data item still gets its divider space.
            if ( position == adapter.getItemCount() - 1) { //最后一个元素特殊处理，无分隔线
                outRect.set(0, 0, 0, 0);
            } else {
                // Space matches the draw code: below the item for vertical lists, to its right for
                // horizontal ones.
                if (((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL) {
                    outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
                } else {
                    outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
                }
            }
        }
    }

}
