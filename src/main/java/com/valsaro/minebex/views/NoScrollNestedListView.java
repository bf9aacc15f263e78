/*
 * Paged-loading list meant to sit inside a scrolling parent, measured at its full content height
 * so it does not scroll by itself. It shares touch handling with the parent: ACTION_DOWN blocks
 * parent interception when the provider's isScrolledToBottom() is true. An overscroll at the top, or downward while
 * isScrolledToBottom() is false, hands interception back. On API level 8 only, a gesture detector also hands a
 * downward drag to the parent when the inherited isTouchTop is set.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class NoScrollNestedListView extends LoadMoreListView {

    private GestureDetector gestureDetector;
    private NestedScrollView.ParentScrollProvider parentScrollProvider;

    public NoScrollNestedListView(Context context) {
        super(context);
        // gestureListener is already assigned, because field initializers run before the
        // constructor body.
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public NoScrollNestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public NoScrollNestedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean ret = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

        // horizontal scrolling leaves the parent untouched
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            return ret;
        }

        // at the top, or when the parent can scroll no further, let the parent intercept again
        if (scrollY == 0 && deltaY < 0) {
            setParentScrollDisallowInterceptTouchEvent(false);
        } else if (deltaY > 0 && parentScrollProvider != null && !parentScrollProvider.isScrolledToBottom()) {
            setParentScrollDisallowInterceptTouchEvent(false);
        }
        return ret;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (parentScrollProvider != null && parentScrollProvider.isScrolledToBottom()) {
                setParentScrollDisallowInterceptTouchEvent(true);
            }
        }

        // On other API levels the detector never sees events, and the list's own handling always
        // applies.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO && gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void setParentScrollDisallowInterceptTouchEvent(boolean disable) {
        if (parentScrollProvider != null && parentScrollProvider.getScrollParent() != null) {
            parentScrollProvider.getScrollParent().requestDisallowInterceptTouchEvent(disable);
        }
    }

    public void setParentScrollProvider(NestedScrollView.ParentScrollProvider provider) {
        this.parentScrollProvider = provider;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 重写onMeasure方法，设置MeasureSpec.AT_MOST模式
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 在顶部继续向下拖动时交给父控件处理
            if (Math.abs(distanceX) < Math.abs(distanceY) && isTouchTop && distanceY < 0) {
                setParentScrollDisallowInterceptTouchEvent(false);
                // Consumes the event, so super.dispatchTouchEvent is skipped for it.
                return true;
            }
            return false;
        }
    };

}
