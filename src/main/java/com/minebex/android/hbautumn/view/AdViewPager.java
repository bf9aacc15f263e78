/*
 * ViewPager whose paging can be switched off with setCanScroll, and which asks its parent not to
 * intercept a drag that moves more vertically than horizontally.
 */
package com.minebex.android.hbautumn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class AdViewPager extends ViewPager {
    private boolean canScroll = true;

    private float downX, downY;

    public AdViewPager(Context context) {
        super(context);
    }

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float moveX = 0, moveY = 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = ev.getX();
                moveY = ev.getY();
                break;
            default:
                break;
        }
        // E.g. down at (100,100) and move to (110,140): the 40 vertical exceeds the 10 horizontal,
        // so the parent stops intercepting for the rest of the gesture.
        if (ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(moveY - downY) > Math.abs(moveX - downX)) {
            // 告诉父控件不要拦截
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // An exception from the framework dispatch is swallowed, and the event is reported as
        // consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * When paging is off, neither intercept nor touch handling runs, so children still receive
     * touches and the pager does not move.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
