/*
 * WebView meant to sit inside a scrolling parent. On ACTION_DOWN it blocks parent interception
 * when the provider's isScrolledToBottom() is true. It gives interception back when an overscroll pulls down at the
 * top or pushes down while isScrolledToBottom() is false. On API level 8 the same checks run from scroll offsets in
 * onScrollChanged, and every scroll change is reported to an optional listener.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedWebView extends WebView {

    private NestedScrollView.ParentScrollProvider parentScrollProvider;

    public NestedWebView(Context context) {
        // Both shorter constructors funnel into the three-argument one, so the settings change
        // applies however the view is built.
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turns off file-system access for content loaded in this view.
        getSettings().setAllowFileAccess(false);
    }

    private boolean isContentTallerThanView() {
        return getContentHeight() * getScale() > getHeight();
    }

    private boolean isScrolledToBottom() {
        return getContentHeight() <= getHeight() + getScrollY();
    }

    private boolean isScrolledToTop() {
        return getScrollY() <= 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (parentScrollProvider != null && parentScrollProvider.isScrolledToBottom()) {
                setParentScrollDisallowInterceptTouchEvent(true);
            }
        }
        // The down event still reaches the WebView, so it scrolls as usual.
        return super.dispatchTouchEvent(ev);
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
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // On API level 8 only, the release rules run from offsets. Example: oldt=40 and t=0
        // releases the parent, while oldt=40 and t=60 releases it only if isScrolledToBottom() is false.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            if (oldt >= 0 && t == 0) {
                setParentScrollDisallowInterceptTouchEvent(false);
            } else if (t > oldt && parentScrollProvider != null && !parentScrollProvider.isScrolledToBottom()) {
                setParentScrollDisallowInterceptTouchEvent(false);
            }
        }
        if(onScrollChangedListener != null){
            // Passes the new and old vertical offsets to onScrollChanged() on every change, whatever the API
            // level.
            onScrollChangedListener.onScrollChanged(t, oldt);
        }
    }

    /**
     * Does nothing until a provider is set and its getScrollParent() returns non-null.
     */
    private void setParentScrollDisallowInterceptTouchEvent(boolean disable) {
        if (parentScrollProvider != null && parentScrollProvider.getScrollParent() != null) {
            parentScrollProvider.getScrollParent().requestDisallowInterceptTouchEvent(disable);
        }
    }

    public void setParentScrollProvider(NestedScrollView.ParentScrollProvider provider) {
        this.parentScrollProvider = provider;
    }

    /**
     * Optional; when null, scroll changes are not reported.
     */
    private NestedScrollView.OnScrollChangedListener onScrollChangedListener;
    public void setOnScrollChangedListener(NestedScrollView.OnScrollChangedListener listener){
        onScrollChangedListener = listener;
    }
}
