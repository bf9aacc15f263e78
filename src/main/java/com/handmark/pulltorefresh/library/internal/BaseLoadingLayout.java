/*
 * Base of the header and footer shown while pulling a PullToRefreshBase. The container calls
 * pullToRefresh, releaseToRefresh, refreshing and reset as its state changes, and onPull with the
 * pulled distance as a fraction of getContentSize (1.0 = far enough to refresh on release).
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class BaseLoadingLayout extends FrameLayout {

    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;

    public BaseLoadingLayout(Context context, PullToRefreshBase.Mode mode,
                             PullToRefreshBase.Orientation scrollDirection, AttributeSet attrs) {
        super(context, attrs);
        mMode = mode;
        mScrollDirection = scrollDirection;
    }

    /**
     * Height (width when horizontal) of the layout: how far it must be pulled to refresh.
     */
    public int getContentSize() {
        if (getMeasuredHeight() == 0 && getMeasuredWidth() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            measure(spec, spec);
        }
        return mScrollDirection == PullToRefreshBase.Orientation.HORIZONTAL ? getMeasuredWidth() : getMeasuredHeight();
    }

    public void onPull(float scaleOfLayout) {
    }

    public abstract void pullToRefresh();

    public abstract void releaseToRefresh();

    public abstract void refreshing();

    public abstract void reset();
}
