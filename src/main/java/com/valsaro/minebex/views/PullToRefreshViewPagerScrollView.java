/*
 * A pull-to-refresh scroll container whose inner scrolling view is a ViewPagerScrollView instead
 * of a plain ScrollView. The inner view gets a fixed id, so it can be found by that id and Android
 * can save its scroll state.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valsaro.minebex.base.R;

public class PullToRefreshViewPagerScrollView extends PullToRefreshScrollView {
    public PullToRefreshViewPagerScrollView(Context context) {
        super(context);
    }

    public PullToRefreshViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshViewPagerScrollView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout attributes are passed on so the inner view is configured from the same XML.
        ScrollView scrollView = new ViewPagerScrollView(context, attrs);
        scrollView.setId(R.id.vp_scrollview);
        return scrollView;
    }
}
