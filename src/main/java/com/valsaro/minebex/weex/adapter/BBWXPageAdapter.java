/*
 * Page adapter for a Weex slider whose pages can be narrower than the pager, so that neighbouring
 * pages show at the edges.
 */
package com.valsaro.minebex.weex.adapter;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.DeviceInfo;
import com.taobao.weex.ui.view.WXCirclePageAdapter;

/**
 * 自定义viewpager Adapter
 */

public class BBWXPageAdapter extends WXCirclePageAdapter {
    private int mPaddingLeft, mPaddingRight, mDivider;

    public BBWXPageAdapter(boolean isInfinite, int left, int right, int divider) {
        super(isInfinite);
        mPaddingLeft = left;
        mPaddingRight = right;
        mDivider = divider;
    }

    @Override
    public float getPageWidth(int position) {
        int screenWidth = DeviceInfo.getScreenWidth(AppGlobals.application);
        // Returns the page's share of the pager's content width. With a 1080px screen, 40 left, 40
        // right and a divider of 20, the result is 980/1000 = 0.98, and a divider of 0 gives 1.0.
        // The screen width is read again on every call.
        return (screenWidth - mPaddingLeft - mPaddingRight - mDivider) / (float)(screenWidth - mPaddingLeft - mPaddingRight);
    }
}
