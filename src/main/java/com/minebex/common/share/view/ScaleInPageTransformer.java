/*
 * Shrinks the pages of a ViewPager vertically according to how far each one sits from the visible
 * content area, from full height at the center down to 0.875 beyond one page away. It does nothing
 * until setViewPager is called.
 */
package com.minebex.common.share.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScaleInPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.875f;
    private static final float MAX_SCALE = 1.0f;
    private ViewPager viewPager;

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View page, float position) {
        if (viewPager != null) {
            // The offset is worked out from the page's left edge relative to the pager's scroll
            // and padding, not from the position argument. A rate of 0.5 gives (1 - 0.5) * 0.125 +
            // 0.875 = 0.9375.
            float left = page.getLeft() - viewPager.getScrollX() - viewPager.getPaddingLeft();
            float rate = left / (viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight());
            if (rate < -1.0f) {
                page.setScaleY(MIN_SCALE);
            } else if (rate == 0) {
                page.setScaleY(MAX_SCALE);
            } else if (rate <= 1.0f) {
                page.setScaleY((1 - Math.abs(rate)) * (MAX_SCALE - MIN_SCALE) + MIN_SCALE);
            } else {
                page.setScaleY(MIN_SCALE);
            }
        }
    }
}
