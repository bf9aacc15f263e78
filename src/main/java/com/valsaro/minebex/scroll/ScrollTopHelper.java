/*
 * Scrolls the Weex list inside a root view back to its first item, optionally leaving it shifted
 * down by an offset. The offset in the model is in Weex width units and is converted to pixels
 * first. An animated request smooth-scrolls to the top and then applies the offset once the scroll
 * ends. A non-animated request jumps there in one layout-manager call.
 */
package com.valsaro.minebex.scroll;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valsaro.minebex.scroll.model.ScrollTopModel;
import com.valsaro.minebex.weex.utils.NavBarUtils;
import com.taobao.weex.ui.view.listview.ExtendedLinearLayoutManager;
import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.taobao.weex.utils.WXViewUtils;

/**
 * 回到顶部辅助类
 *
 */
public final class ScrollTopHelper {

    private ScrollTopHelper() {

    }

    /**
     * Does nothing when the model is null or no list is found; rootView must be a ViewGroup, or
     * the cast throws.
     */
    public static void scrollToTop(final View rootView, ScrollTopModel scrollTopModel) {
        if (scrollTopModel == null) {
            return;
        }
        final WXRecyclerView listView = NavBarUtils.getListView((ViewGroup) rootView);
        if (listView == null) {
            return;
        }
        // Example: with offset 100 px, both branches end with item 0 scrolled 100 px above the top
        // edge.
        final int offsetPx = (int) WXViewUtils.getRealPxByWidth(scrollTopModel.offset);
        if (scrollTopModel.animated) {
            listView.smoothScrollToPosition(0);
            // The end-of-scroll listener is only installed when there is an offset to apply, so an
            // animated scroll with offset zero stops exactly at the top.
            if (offsetPx != 0) {
                listView.setOnSmoothScrollEndListener(new ExtendedLinearLayoutManager.OnSmoothScrollEndListener() {
                    @Override
                    public void onStop() {
                        listView.scrollBy(0, offsetPx);
                    }
                });
            }
        } else {
            RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                // A negative offset places item 0's top offsetPx above the list's top edge, which
                // matches the scrollBy(0, offsetPx) used in the animated branch; layout managers
                // other than these two are left unscrolled.
                manager.scrollToPositionWithOffset(0, -offsetPx);
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                manager.scrollToPositionWithOffset(0, -offsetPx);
            }
        }
    }
}
