/*
 * Stand-in for com.astuetz.PagerSlidingTabStrip. The served com.astuetz:pagerslidingtabstrip:1.0.1 is
 * built on android.support's ViewPager and keeps its fields private, so it cannot serve this androidx
 * code (PagerSlidingPictureTabStrip reads its fields). Only the members the app uses, written here:
 * one text tab per page of an androidx ViewPager, the selected tab in its own colour and size, an
 * indicator line under the current tab that follows the page scroll, and taps that move the pager.
 */
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws only the indicator line under the current tab, with no full-width underline and no
 * dividers between tabs, which the public class also draws. Tabs are plain text, with no
 * background drawable and no icon tabs. The attributes given in XML are passed to the superclass
 * but not read for the strip's own colours, sizes or padding.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    protected LinearLayout tabsContainer;
    protected ViewPager pager;
    protected int tabCount;
    protected int currentPosition;
    protected int selectedPosition;

    private float currentPositionOffset;
    private boolean isClicked;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int scrollOffset;
    private int tabPadding;
    private int tabTextSize = 12;
    private int tabTextColor = 0xFF666666;
    private int tabTextSizeSelected = 12;
    private int tabTextColorSelected = 0xFF333333;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = dp(8);
        scrollOffset = dp(52);
        tabPadding = dp(24);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        selectedPosition = pager.getCurrentItem();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            addTextTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                currentPosition = pager.getCurrentItem();
                scrollToChild(currentPosition, 0);
            }
        });
    }

    protected void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsClicked(true);
                pager.setCurrentItem(position, true);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /** Tab titles take the normal colour and size; the selected page's tab its own. Sizes are in sp. */
    protected void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof android.view.ViewGroup && ((android.view.ViewGroup) child).getChildAt(0) instanceof TextView) {
                child = ((android.view.ViewGroup) child).getChildAt(0); // a picture tab's title
            }
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                boolean selected = i == selectedPosition;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? tabTextSizeSelected : tabTextSize);
                tab.setTextColor(selected ? tabTextColorSelected : tabTextColor);
            }
        }
    }

    /** Scrolls the strip so that the tab at position (moved on by offset pixels) shows near its left edge. */
    protected void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        // Scrolls on every call, even when the target equals the current scroll, whereas the
        // public class skips a scroll to the x it last scrolled to.
        scrollTo(newScrollX, 0);
    }

    /** Marks the coming page change as made by a tap on a tab (the strip then skips following the scroll). */
    public void setIsClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1
                && currentPosition + 1 < tabsContainer.getChildCount()) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        indicatorPaint.setColor(indicatorColor);
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (!isClicked && position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                isClicked = false;
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public int getTabPaddingLeftRight() {
        return tabPadding;
    }

    public void setTextColor(int textColor) {
        tabTextColor = textColor;
        updateTabStyles();
    }

    public void setTabTextColorSelected(int textColor) {
        tabTextColorSelected = textColor;
        updateTabStyles();
    }

    /**
     * The size is stored in sp and applied as sp by updateTabStyles, whereas the public class
     * takes this value in pixels and applies it as px.
     */
    public void setTextSize(int textSizeSp) {
        tabTextSize = textSizeSp;
        updateTabStyles();
    }

    public void setTabTextSizeSelected(int textSizeSp) {
        tabTextSizeSelected = textSizeSp;
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }
}
