/*
 * Pull-to-refresh around a CustomWebView, whose subclass ScrollChangedListenableWebView also tells
 * a listener each vertical scroll change. Ready to pull from the start at the page's top, from the
 * end once the page's bottom is on screen.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The inner view is created as ScrollChangedListenableWebView, so callers can cast
 * mRefreshableView to it to attach an OnScrollChangedListener.
 */
public class PullToRefreshWebView extends PullToRefreshBase<CustomWebView> {

    public interface OnScrollChangedListener {
        /**
         * Receives the new and old vertical offsets in that order; horizontal offsets are not
         * passed on.
         */
        void onScrollChanged(int scrollY, int oldScrollY);
    }

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected CustomWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollChangedListenableWebView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // The page counts as at its top only when scrollY is exactly 0.
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // getContentHeight is in CSS pixels, so it is multiplied by the display density to compare
        // with scrollY: 1000 at density 2 becomes 2000 px.
        float contentHeight = mRefreshableView.getContentHeight() * getResources().getDisplayMetrics().density;
        // Math.floor lowers a fractional bound, so a page that stops a fraction of a pixel short
        // still counts as at its end; 2000 px of content in an 800 px view is ready at scrollY
        // 1200.
        return mRefreshableView.getScrollY() >= Math.floor(contentHeight) - mRefreshableView.getHeight();
    }

    public static class ScrollChangedListenableWebView extends CustomWebView {
        private OnScrollChangedListener mOnScrollChangedListener;

        public ScrollChangedListenableWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setOnScrollChangedListener(OnScrollChangedListener listener) {
            // One listener at a time: a new one replaces the old, and null stops the callbacks.
            mOnScrollChangedListener = listener;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // super runs first so the WebView finishes its own scroll handling before the listener
            // hears of it.
            super.onScrollChanged(l, t, oldl, oldt);
            if (mOnScrollChangedListener != null) {
                mOnScrollChangedListener.onScrollChanged(t, oldt);
            }
        }
    }
}
