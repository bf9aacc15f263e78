/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The layout that pulls a list down to refresh and reports how far it is pulled. */
package com.taobao.weex.ui.view.refresh.core;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class WXSwipeLayout extends FrameLayout {
    private final List<OnRefreshOffsetChangedListener> mOffsetListeners = new ArrayList<>();
    private WXOnRefreshListener mRefreshListener;

    public WXSwipeLayout(Context context) {
        super(context);
    }

    public void setOnRefreshListener(WXOnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void addOnRefreshOffsetChangedListener(OnRefreshOffsetChangedListener listener) {
        if (listener != null && !mOffsetListeners.contains(listener)) {
            mOffsetListeners.add(listener);
        }
    }

    /** Moves the refresh header by the pulled distance; past the header's height a release refreshes. */
    public void pull(int distance, float headerHeight, boolean released) {
        for (OnRefreshOffsetChangedListener listener : mOffsetListeners) {
            listener.onOffsetChanged(distance);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onPullingDown(distance / Math.max(headerHeight, 1f), distance, headerHeight);
            if (released && distance > headerHeight) {
                mRefreshListener.onRefresh();
            }
        }
    }

    public interface OnRefreshOffsetChangedListener {
        void onOffsetChanged(int offset);
    }

    public interface WXOnRefreshListener {
        void onRefresh();

        void onPullingDown(float dy, int pullOutDistance, float viewHeight);
    }
}
