/*
 * Finds first and last visible adapter positions for the common layout managers. GridLayoutManager
 * takes the LinearLayoutManager branch, since it extends that class. For a
 * StaggeredGridLayoutManager, each span reports its first or last visible position, and the helpers reduce
 * that array to one value. Any other manager yields 0.
 */
package com.valsaro.minebex.recyclerview.layout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class LayoutManagerUtils {
    public static int findFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager)
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // The array holds one slot per span, which findFirstVisibleItemPositions fills. The
            // result is the smallest of the spans' first visible positions.
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions);
            return minPosition(lastPositions);
        }
        return 0;
    }

    public static  int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager)
          return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // With spans whose last visible positions are 7 and 9, this returns 9.
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            return maxPosition(lastPositions);
        }
        return 0;
    }

    /**
     * Linear scan starting from element 0; the array has at least one slot because a staggered
     * grid has at least one span.
     */
    private static int minPosition(int[] lastPositions) {
        int minPosition = lastPositions[0];
        for (int value : lastPositions) {
            if (value < minPosition) {
                minPosition = value;
            }
        }
        return minPosition;
    }

    private static int maxPosition(int[] lastPositions) {
        int maxPosition = lastPositions[0];
        for (int value : lastPositions) {
            if (value > maxPosition) {
                maxPosition = value;
            }
        }
        return maxPosition;
    }
}
