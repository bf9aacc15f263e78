/*
 * Pull-to-refresh around a ScrollView: ready to pull from the start at scroll 0, from the end once
 * the content's bottom is on screen.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        // The fixed id lets the platform save and restore this ScrollView's scroll position with
        // the view hierarchy state.
        scrollView.setId(R.id.scrollview);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Only an exact scrollY of 0 counts; any positive offset blocks a pull from the start.
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // A ScrollView's content is its single child; with no child there is nothing to scroll, so
        // a pull from the end is allowed.
        View child = mRefreshableView.getChildAt(0);
        if (child == null) {
            return true;
        }
        // The largest scroll offset is content height minus view height: 2000 px of content in an
        // 800 px view reaches its end at scrollY 1200. Content shorter than the view gives a
        // negative bound, so it is ready at once.
        return mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
    }
}
