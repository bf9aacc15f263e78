/*
 * Draws one dot per page of a ViewPager and marks the current page's dot as enabled. setViewPager
 * must be called first; refreshView then rebuilds the dots from the adapter's count. It also
 * registers a page-change listener that moves the enabled state, using currentIndex to find the
 * previous dot.
 */
package com.valsaro.beifanli.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.valsaro.minebex.utils.CommonUtils;

/**
 * 简单的引导视图
 *
 */
public class ViewPagerIndicator extends LinearLayout {

    private ViewPager viewPager;
    /**
     * Index of the enabled dot; onPageSelected disables this one before enabling the new position.
     */
    private int currentIndex = 0;

    private ViewPager.OnPageChangeListener pageChangeListener;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param resId        引导点背景资源ID
     * @param marginDpSize 单个引导点左右的边距
     */
    public void refreshView(int resId, float marginDpSize) {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        this.removeAllViews();
        currentIndex = 0;
        // With no pager or adapter, or a single page, the indicator stays empty; zero pages adds
        // no dots either.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.removeOnPageChangeListener(pageChangeListener);

        int count = viewPager.getAdapter().getCount();
        if (count == 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(resId);
            // Only the first dot starts enabled, so the resId drawable must change with the
            // enabled state to show the current page.
            if (i == 0) {
                imageView.setEnabled(true);
            } else {
                imageView.setEnabled(false);
            }
            // The margin goes on both sides, so neighbouring dots sit twice apart: 3dp gives a 6dp
            // gap.
            int margin = CommonUtils.dpToPx(marginDpSize);
            LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ll.setMargins(margin, 0, margin, 0);
            imageView.setLayoutParams(ll);
            addView(imageView);
        }

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                View indicatorView = getChildAt(currentIndex);
                indicatorView.setEnabled(false);
                // Setting the same params again requests a new layout after the state change.
                indicatorView.setLayoutParams(indicatorView.getLayoutParams());
                indicatorView = getChildAt(position);
                indicatorView.setEnabled(true);
                indicatorView.setLayoutParams(indicatorView.getLayoutParams());
                currentIndex = position;
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

}
