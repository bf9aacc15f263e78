/*
 * Helpers for the native navigation bar of a Weex page. They find the first WXRecyclerView under a
 * view, parse the title colour with a fallback, convert Weex size values to pixels, and read the
 * status bar height from the platform resources.
 */
package com.valsaro.minebex.weex.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.CommonUtils;
import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.taobao.weex.utils.WXViewUtils;

import java.util.ArrayDeque;
import java.util.Queue;

public final class NavBarUtils {

    private NavBarUtils() {
    }

    /**
     * 获取 WXRecyclerView
     * @param contentView
     * @return WXRecyclerView
     */
    public static WXRecyclerView getListView(ViewGroup contentView) {
        return recursion(contentView);
    }

    /**
     * Breadth-first search through descendant ViewGroups, so a WXRecyclerView nearer the root wins
     * over a deeper one. The root itself is never returned, and null comes back when none is
     * found.
     */
    private static WXRecyclerView recursion(ViewGroup contentView) {
        if (null == contentView) {
            return null;
        }
        Queue<ViewGroup> queue = new ArrayDeque<ViewGroup>();
        queue.offer(contentView);
        while (!queue.isEmpty()) {
            ViewGroup viewGroup = queue.poll(); // 出队列
            if (viewGroup.getChildCount() > 0) {
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        if (child instanceof WXRecyclerView)
                            return (WXRecyclerView) child;
                        queue.offer((ViewGroup) child);
                    }
                }
            }
        }
        return null;
    }

    /**
     * An empty string or one that Color.parseColor cannot parse, such as "red1", falls back to
     * #3d3d3d.
     */
    public static int getTitleTextColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            colorStr = "#3d3d3d";
        }
        try {
            return Color.parseColor(colorStr);
        } catch (Exception e) {
            e.printStackTrace();
            return Color.parseColor("#3d3d3d");
        }
    }

    /**
     * Zero returns 0 directly; any other value is scaled by WXViewUtils.getRealPxByWidth and
     * truncated to an int.
     */
    public static int getNavBarRealPx(int weexValue) {
        if (weexValue == 0) return 0;
        return (int) WXViewUtils.getRealPxByWidth(weexValue);
    }

    private static final int DEFAULT_TEXT_SIZE = 16;

    /**
     * Weex sizes are halved and then converted from dp, so 28 gives 14dp and 0 gives the 32
     * default, which is 16dp. Integer division makes 29 also give 14dp.
     */
    public static int getTitleTextSize(int weexValue) {
        if (weexValue == 0) weexValue = DEFAULT_TEXT_SIZE * 2;
        return CommonUtils.dpToPx(weexValue / 2);
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform "status_bar_height" dimension by name; if it is not found, the id
        // is 0 and the method returns 0.
        int resourceId = AppGlobals.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = AppGlobals.context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
