/*
 * List meant to sit inside a scrolling parent, sharing vertical drags with it by calling
 * requestDisallowInterceptTouchEvent on the object returned by the provider's getScrollParent(). On ACTION_DOWN
 * it blocks parent interception when the provider's isScrolledToBottom() is true. It lets the parent intercept
 * again at the first row, on an overscroll pulling down at the top or pushing down while isScrolledToBottom() is
 * false, and on a downward drag that starts at the top. isTop carries the top state from the
 * scroll listener to the gesture listener, and scroll events are passed on to an
 * OnListViewScrollListener.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;

public class NestedListView extends AutoLoadMoreListView {

    /**
     * Boxed, but only ever set to true or false, by the internal scroll listener.
     */
    public Boolean isTop = true;
    private OnListViewScrollListener mOnListViewScrollListener;
    private GestureDetector mGestureDetector;
    private NestedScrollView.ParentScrollProvider parentScrollProvider;

    public NestedListView(Context context) {
        super(context);
        // Field initializers have already run once super returned, so mGestureListener and
        // mListViewOnScrollListener are non-null here.
        mGestureDetector = new GestureDetector(context, mGestureListener);
        // Takes the list's scroll listener slot, so callers observe scrolling through
        // setOnListViewScrollListener instead.
        setOnScrollListener(mListViewOnScrollListener);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, mGestureListener);
        setOnScrollListener(mListViewOnScrollListener);
    }

    public void setOnListViewScrollListener(OnListViewScrollListener listener){
        mOnListViewScrollListener = listener;
    }

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 在顶部继续向下拖动时交给父控件处理
            if(Math.abs(distanceX)<Math.abs(distanceY) && isTop && distanceY<0){
                setParentScrollDisallowInterceptTouchEvent(false);
                // Returning true makes dispatchTouchEvent consume the event without passing it to
                // the list.
                return true;
            }
            return false;
        }
    };

    private AbsListView.OnScrollListener mListViewOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any state change while row 0 is first lets the parent intercept again.
            if(view.getFirstVisiblePosition() == 0){
                setParentScrollDisallowInterceptTouchEvent(false);
                isTop = true;
            }else{
                isTop = false;
            }
            if(mOnListViewScrollListener!=null){
                mOnListViewScrollListener.onListViewScrollStateChanged(view,scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(firstVisibleItem == 0){
                setParentScrollDisallowInterceptTouchEvent(false);
                isTop = true;
            }else{
                isTop = false;
            }
            if(mOnListViewScrollListener!=null){
                mOnListViewScrollListener.onListViewScroll(absListView,firstVisibleItem,visibleItemCount,totalItemCount);
            }
        }
    };

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean ret =  super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

        // horizontal scrolling leaves the parent untouched
        if(Math.abs(deltaX)>Math.abs(deltaY)){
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
        // Done before the gesture detector runs, so a later downward drag at the top can still
        // undo it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (parentScrollProvider != null && parentScrollProvider.isScrolledToBottom()) {
                setParentScrollDisallowInterceptTouchEvent(true);
            }
        }

        // A consumed gesture skips super, so the list itself neither scrolls nor sees that event.
        if(mGestureDetector.onTouchEvent(ev)) return true;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * true keeps the parent from intercepting the current gesture, and false hands interception
     * back. Does nothing until a provider is set and its getScrollParent() returns non-null.
     */
    public void setParentScrollDisallowInterceptTouchEvent(boolean disable) {
        if (parentScrollProvider != null && parentScrollProvider.getScrollParent() != null) {
            parentScrollProvider.getScrollParent().requestDisallowInterceptTouchEvent(disable);
        }
    }

    public void setParentScrollProvider(NestedScrollView.ParentScrollProvider provider) {
        this.parentScrollProvider = provider;
    }

    public interface OnListViewScrollListener{
        void onListViewScrollStateChanged(AbsListView view, int scrollState);
        void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
