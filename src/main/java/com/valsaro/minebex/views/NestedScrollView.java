/*
 * Outer scroll view for pages whose lower part is a scrolling list or web view (NestedListView,
 * NoScrollNestedListView, NestedWebView). It gives them a ParentScrollProvider: isScrolledToBottom() tells whether it has
 * scrolled to its bottom, so the inner view now takes the drags; getScrollParent() is the view whose touch
 * interception the inner view turns off and on. Its own scroll changes go to an
 * OnScrollChangedListener.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {

    public interface ParentScrollProvider {
        /**
         * True once the parent can scroll no further down.
         */
        boolean isScrolledToBottom();

        ViewGroup getScrollParent();
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollY, int oldScrollY);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The provider to hand to the inner views' setParentScrollProvider.
     */
    public ParentScrollProvider getParentScrollProvider() {
        return new ParentScrollProvider() {
            @Override
            public boolean isScrolledToBottom() {
                return !canScrollVertically(1);
            }

            @Override
            public ViewGroup getScrollParent() {
                return NestedScrollView.this;
            }
        };
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(t, oldt);
        }
    }
}
