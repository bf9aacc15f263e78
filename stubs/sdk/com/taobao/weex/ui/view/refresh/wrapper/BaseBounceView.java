/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The host of a list or scroller: its inner view inside a swipe layout. */
package com.taobao.weex.ui.view.refresh.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.ui.view.refresh.core.WXSwipeLayout;

public class BaseBounceView<T extends View> extends FrameLayout {
    private final WXSwipeLayout mSwipeLayout;
    private final T mInnerView;

    public BaseBounceView(Context context, T innerView) {
        super(context);
        mInnerView = innerView;
        mSwipeLayout = new WXSwipeLayout(context);
        mSwipeLayout.addView(innerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WXSwipeLayout getSwipeLayout() {
        return mSwipeLayout;
    }

    public T getInnerView() {
        return mInnerView;
    }
}
